package com.obralix.music.ui.theme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.theme.Theme;
import com.obralix.music.ui.theme.ThemeItem;
import com.obralix.music.ui.theme.ThemeItemListener;
import com.obralix.music.utils.MusicUtils;

/**
 * Row for a colour theme, shown as a flat colour or a gradient, plus the selection check box.
 */
public class ViewHolders$ThemeVH extends ThemeItemViewHolder {
    @BindView(R.id.iv_item_theme_art)
    ImageView ivItemThemeArt;
    @BindView(R.id.rbSelected)
    CheckBox rbSelected;

    ThemeItemListener listener;

    private void onItemClick(Theme theme, View v) {
        if (listener != null)
            listener.onThemeClick(theme);
    }

    public ViewHolders$ThemeVH(ViewGroup parent, ThemeItemListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme2, parent, false));
        ButterKnife.bind(this, this.itemView);
        this.listener = listener;
    }

    @Override
    void bind(ThemeItem data, int position) {
        // Null data leaves the row unchanged; any non-null item that is not a Theme fails on this
        // cast.
        Theme theme = (Theme) data;
        if (theme == null)
            return;

        // Equal start and end values are used as one background resource; otherwise a gradient is
        // built from both.
        if (theme.startColor == theme.endColor) {
            this.ivItemThemeArt.setBackgroundResource(theme.startColor);
        } else {
            ivItemThemeArt.setBackground(MusicUtils.createGradientBackground(ivItemThemeArt.getContext(),
                    theme.startColor, theme.endColor));
        }

        ThemeItem item = listener.getSelected();
        Theme selectedTheme = null;
        if (item instanceof Theme) {
            selectedTheme = (Theme) item;
        }
        // Built-in themes match the selection by name, so theme.name must not be null.
        if (selectedTheme != null && theme.name.equals(selectedTheme.name)) {
            rbSelected.setVisibility(View.VISIBLE);
        } else {
            rbSelected.setVisibility(View.GONE);
        }
        this.itemView.setOnClickListener(v -> onItemClick(theme, v));
    }
}
