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
import com.obralix.music.utils.MusicUtils;

/**
 * Row for a custom-photo theme. It shows an add button until the photo file exists, then the photo
 * with an edit button and a row click.
 */
public class ViewHolders$CustomImageVH extends ThemeItemViewHolder {
    @BindView(R.id.iv_item_theme_art)
    ImageView ivItemThemeArt;
    @BindView(R.id.rbSelected)
    CheckBox rbSelected;
    @BindView(R.id.ivAddIcon)
    ImageView imgAdd;
    @BindView(R.id.ivEditIcon)
    ImageView imgEdit;
    private final ThemeItemListener listener;
    /**
     * Kept from the last bind so that loadImage reloads the same file.
     */
    private String imgFileName = null;

    private void onAddClick(ThemeCustom theme, int position, View v) {
        listener.onAddPhotoClick(theme, position);
    }

    private void onEditClick(ThemeCustom theme, int position, View v) {
        listener.onEditPhotoClick(theme, position);
    }

    private void onItemClick(ThemeCustom theme, View v) {
        if (listener != null)
            listener.onThemeClick(theme);
    }


    public ViewHolders$CustomImageVH(ViewGroup parent, ThemeItemListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_custom_photo2, parent, false));
        ButterKnife.bind(this, this.itemView);
        this.listener = listener;
    }

    @Override
    void bind(ThemeItem data, int position) {
        // Any item that is not a ThemeCustom leaves the row as it was previously bound.
        if (!(data instanceof ThemeCustom)) {
            return;
        }
        ThemeCustom theme = (ThemeCustom) data;
        imgFileName = theme.getCustomImgFileName();
        ThemeItem item = listener.getSelected();
        ThemeCustom selectedTheme = null;
        if (item instanceof ThemeCustom) {
            selectedTheme = (ThemeCustom) item;
        }
        if (selectedTheme != null && theme.id == selectedTheme.id) {
            rbSelected.setVisibility(View.VISIBLE);
        } else {
            rbSelected.setVisibility(View.GONE);
        }
        if (!MusicUtils.customThemeExists(imgFileName)) {
            // GONE here, so the art view takes no space while the add button shows.
            ivItemThemeArt.setVisibility(View.GONE);
            imgAdd.setVisibility(View.VISIBLE);
            imgEdit.setVisibility(View.GONE);
            imgAdd.setOnClickListener(v -> onAddClick(theme, position, v));
        } else {
            // loadImage reads imgFileName, so it must run after the field is set above.
            loadImage();
            ivItemThemeArt.setVisibility(View.VISIBLE);
            imgAdd.setVisibility(View.GONE);
            imgEdit.setVisibility(View.VISIBLE);
            imgEdit.setOnClickListener(v -> onEditClick(theme, position, v));
            this.itemView.setOnClickListener(v -> onItemClick(theme, v));
        }
    }

    /**
     * Public so the photo can be reloaded after the file changes. It uses the file name from the
     * most recent bind.
     */
    public void loadImage() {
        String imgPath = MusicUtils.getCustomThemeFilePath(imgFileName);
        MusicUtils.loadCoverSourceCache(ivItemThemeArt.getContext(), imgPath, R.color.black, ivItemThemeArt);
    }
}
