/*
 * Shows one row of a settings screen: an icon, a title, an optional subtitle and an optional
 * switch, all configured from XML attributes. Construction reads the attributes first and only
 * then inflates the row layout into this FrameLayout, because initViews applies those stored
 * values to the child views. When the switch is enabled, the row listens to its own clicks and
 * toggles the switch, and the switch setters act only in that mode. Otherwise the switch is hidden
 * and those setters do nothing.
 */
package com.obralix.music.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.toh.mp3.music.player.R;

import app.config.StyleableAttrs;

public class ItemSettingView extends FrameLayout implements View.OnClickListener {
    private String subTitle = null;
    private String title = null;
    private Drawable iconDrawable;
    /**
     * Fixed at construction from the first styled attribute. It decides whether the switch is
     * shown and whether setChecked and setOnCheckChangeListener have any effect.
     */
    private boolean switchEnabled = false;
    ImageView imageView;
    SwitchCompat switchBar;
    AppCompatTextView titleView;
    AppCompatTextView subTitleView;

    public ItemSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            try {
                TypedArray a = context.obtainStyledAttributes(
                        attrs,
                        StyleableAttrs.attrIds087
                );
                // Attribute positions follow the order of the id array: 0 is the switch flag, 1
                // the icon, 2 the subtitle and 3 the title. A missing attribute leaves the
                // defaults of false and null.
                switchEnabled = a.getBoolean(0, false);
                iconDrawable = a.getDrawable(1);
                title = a.getString(3);
                subTitle = a.getString(2);

                a.recycle();
            } catch (Exception e) {
                // do nothing
            }
        }

        // Inflating with this as root attaches the row layout as a child, so the returned view is
        // this container and the lookups below search within it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_setting_view, this);
        initViews(view);
    }

    private void initViews(View view) {
        imageView = view.findViewById(R.id.image_view);
        switchBar = view.findViewById(R.id.switch_bar);
        titleView = view.findViewById(R.id.title);
        subTitleView = view.findViewById(R.id.sub_title);
        if (switchEnabled) {
            // The switch is made non-clickable so taps fall through to the row, which makes the
            // whole row the single place that toggles it.
            switchBar.setClickable(false);
        } else {
            switchBar.setVisibility(GONE);
        }
        imageView.setImageDrawable(iconDrawable);
        titleView.setText(title);
        // A null subtitle hides the line entirely rather than showing an empty row.
        if (subTitle != null) {
            subTitleView.setVisibility(VISIBLE);
            subTitleView.setText(subTitle);
        } else {
            subTitleView.setVisibility(GONE);
        }
        // The row registers itself as its own click listener, so any later call to
        // setOnClickListener replaces the toggle behavior.
        setOnClickListener(this);
    }

    public boolean isSwitchChecked() {
        return switchBar.isChecked();
    }

    public void toggleSwitch() {
        switchBar.toggle();
    }

    @Override
    public void onClick(View v) {
        // Clicks on a row without a switch are ignored here.
        if (switchEnabled) {
            toggleSwitch();
        }
    }

    public void setChecked(boolean isChecked) {
        if (switchEnabled) {
            switchBar.setChecked(isChecked);
        }
    }

    public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (switchEnabled) {
            switchBar.setOnCheckedChangeListener(listener);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        subTitleView.setText(subTitle);
    }

    public TextView getSubTitleView() {
        return subTitleView;
    }
}
