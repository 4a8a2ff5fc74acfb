package com.obralix.music.ui.theme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.theme.ThemeCustom;
import com.obralix.music.ui.theme.ThemeItem;
import com.obralix.music.ui.theme.ThemeItemListener;

import com.bumptech.glide.Glide;

/**
 * Row for a custom theme drawn from a drawable resource. It shares the item_theme2 layout with
 * ThemeVH.
 */
public class ViewHolders$ImageResourceVH extends ThemeItemViewHolder {
    @BindView(R.id.iv_item_theme_art)
    ImageView ivItemThemeArt;
    @BindView(R.id.rbSelected)
    CheckBox rbSelected;

    private final ThemeItemListener listener;

    public ViewHolders$ImageResourceVH(ViewGroup parent, ThemeItemListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme2, parent, false));
        ButterKnife.bind(this, this.itemView);
        this.listener = listener;
    }

    private void onItemClick(ThemeCustom theme, View v) {
        listener.onThemeClick(theme);
    }

    @Override
    void bind(ThemeItem data, int position) {
        if (!(data instanceof ThemeCustom)) {
            return;
        }
        ThemeCustom theme = (ThemeCustom) data;
        Glide.with(this.itemView.getContext()).load(theme.getResourceDrableId()).dontAnimate().dontTransform().into(ivItemThemeArt);
        ThemeItem item = listener.getSelected();
        ThemeCustom selectedTheme = null;
        if (item instanceof ThemeCustom) {
            selectedTheme = (ThemeCustom) item;
        }
        // Custom themes match the selection by id, not by name.
        if (selectedTheme != null && theme.id == selectedTheme.id) {
            rbSelected.setVisibility(View.VISIBLE);
        } else {
            rbSelected.setVisibility(View.GONE);
        }
        // Every bound row gets a click, unlike CustomImageVH, which adds one only once a photo
        // exists.
        this.itemView.setOnClickListener(v -> onItemClick(theme, v));
    }
}
