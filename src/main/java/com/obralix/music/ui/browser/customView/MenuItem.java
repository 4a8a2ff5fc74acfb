/*
 * A FrameLayout compound view for a browser menu row, holding an icon, a label and a checkbox
 * image. The constructor inflates the row layout and then applies the checkbox visibility, icon
 * and label from XML attributes. Public setters can change each part afterwards. The checkbox is
 * not a checkable widget: its state is shown by swapping between two drawables.
 */
package com.obralix.music.ui.browser.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.toh.mp3.music.player.R;

import app.config.StyleableAttrs;

public class MenuItem extends FrameLayout {

    private AppCompatImageView ivMenuIcon;
    private TextView tvMenuName;
    private AppCompatImageView ivCheckbox;
    /**
     * Kept so that setMenuName(int) can resolve a string resource after construction.
     */
    private Context context;

    public MenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (context == null) return;

        this.context = context;

        //region Inflate
        View root = LayoutInflater.from(context).inflate(R.layout.item_browser_menu, this, false);
        ivMenuIcon = root.findViewById(R.id.iv_menu_icon);
        tvMenuName = root.findViewById(R.id.tv_menu_name);
        ivCheckbox = root.findViewById(R.id.iv_checkbox);
        addView(root);
        //endregion

        //region Assign value attrs
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.attrIds127);
        if (typedArray != null) {

            // Attribute indices within the styleable array
            boolean showCheckbox = typedArray.getBoolean(24, false);
            // When the icon attribute is absent, the icon falls back to R.drawable.empty.
            int menuIconRes = typedArray.getResourceId(20, R.drawable.empty);
            // Returns null when the attribute is absent, and that null is passed directly to
            // setText.
            String menuNameAttr = typedArray.getString(21);

            setShowCheckbox(showCheckbox);
            setMenuIcon(menuIconRes);
            setMenuName(menuNameAttr);

            // Recycled only after all three values have been read and applied.
            typedArray.recycle();
        }
        //endregion
    }

    /**
     * The checkbox state is not stored; each call simply selects the active or outline drawable.
     */
    public void setCheckboxState(boolean checked) {
        if (checked) {
            ivCheckbox.setImageResource(R.drawable.ic_check_actived);
        } else {
            ivCheckbox.setImageResource(R.drawable.ic_check_outline);
        }
    }

    public void setMenuIcon(int menuIconRes) {
        ivMenuIcon.setImageResource(menuIconRes);
    }

    public void setMenuName(String menuName) {
        tvMenuName.setText(menuName);
    }

    public void setMenuName(int menuNameRes) {
        tvMenuName.setText(context.getString(menuNameRes));
    }

    public void setShowCheckbox(boolean show) {
        // GONE removes the checkbox from the layout rather than just hiding it, so the row reflows
        // without its space.
        ivCheckbox.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTextColor(int color) {
        tvMenuName.setTextColor(color);
    }
}
