/*
 * Three RecyclerView row holders for the theme picker. Each inflates its layout, binds its views
 * with ButterKnife, and in bind() draws the theme preview. It then shows the check box only when
 * the row's theme matches listener.getSelected() and sends taps back to the ThemeItemListener.
 * Custom-photo rows switch between an add button and the saved photo with an edit button,
 * depending on whether the image file exists. Resource rows load a drawable, and colour rows paint
 * a solid or gradient background.
 */
package com.obralix.music.ui.theme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import butterknife.BindView;
import butterknife.ButterKnife;
import com.bumptech.glide.Glide;
import com.obralix.music.ui.theme.Theme;
import com.obralix.music.ui.theme.ThemeCustom;
import com.obralix.music.ui.theme.ThemeItem;
import com.obralix.music.ui.theme.ThemeItemListener;
import com.obralix.music.utils.MusicUtils;
import com.toh.mp3.music.player.R;

/**
 * Row holders of ThemeAdapter, one kind per section of the theme list.
 */
public class ViewHolders {

    public static class CustomImageVH extends ThemeItemViewHolder {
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
         * Set on every bind and read by loadImage, so loadImage uses the file of the latest bound
         * theme; it is null before the first bind.
         */
        private String imgFileName = null;

        /**
         * Unlike onItemClick, this and onEditClick call the listener without a null check, so the
         * add and edit buttons rely on a non-null listener.
         */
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


        public CustomImageVH(ViewGroup parent, ThemeItemListener listener) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_custom_photo2, parent, false));
            ButterKnife.bind(this, this.itemView);
            this.listener = listener;
        }

        @Override
        void bind(ThemeItem data, int position) {
            // Data that is not a ThemeCustom returns early, so the row keeps whatever the previous
            // bind showed.
            if (!(data instanceof ThemeCustom)) {
                return;
            }
            ThemeCustom theme = (ThemeCustom) data;
            imgFileName = theme.getCustomImgFileName();
            // bind itself calls getSelected() without a null check, so binding also needs a
            // listener.
            ThemeItem item = listener.getSelected();
            ThemeCustom selectedTheme = null;
            if (item instanceof ThemeCustom) {
                selectedTheme = (ThemeCustom) item;
            }
            // Custom themes match by id: a row with id 3 is checked only while the selected item
            // is a ThemeCustom with id 3; a selected Theme never matches here.
            if (selectedTheme != null && theme.id == selectedTheme.id) {
                rbSelected.setVisibility(View.VISIBLE);
            } else {
                rbSelected.setVisibility(View.GONE);
            }
            // With no image file, only the add button shows, and the row itself cannot be tapped
            // to select the theme.
            if (!MusicUtils.customThemeExists(imgFileName)) {
                ivItemThemeArt.setVisibility(View.GONE);
                imgAdd.setVisibility(View.VISIBLE);
                imgEdit.setVisibility(View.GONE);
                imgAdd.setOnClickListener(v -> onAddClick(theme, position, v));
                // Holders are recycled, so clearing here drops a row-tap listener left from an
                // earlier bind where the photo existed.
                this.itemView.setOnClickListener(null);
            } else {
                loadImage();
                ivItemThemeArt.setVisibility(View.VISIBLE);
                imgAdd.setVisibility(View.GONE);
                imgEdit.setVisibility(View.VISIBLE);
                imgEdit.setOnClickListener(v -> onEditClick(theme, position, v));
                // The row becomes selectable only once a photo exists; the edit button opens the
                // same photo flow for replacing it.
                this.itemView.setOnClickListener(v -> onItemClick(theme, v));
            }
        }

        public void loadImage() {
            // Resolves the stored file name to a path and passes R.color.black along with it to
            // the cover loader.
            String imgPath = MusicUtils.getCustomThemeFilePath(imgFileName);
            MusicUtils.loadCoverSourceCache(ivItemThemeArt.getContext(), imgPath, R.color.black, ivItemThemeArt);
        }
    }

    public static class ImageResourceVH extends ThemeItemViewHolder {
        @BindView(R.id.iv_item_theme_art)
        ImageView ivItemThemeArt;
        @BindView(R.id.rbSelected)
        CheckBox rbSelected;

        private final ThemeItemListener listener;

        public ImageResourceVH(ViewGroup parent, ThemeItemListener listener) {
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
            // dontAnimate and dontTransform make Glide show the drawable without a fade-in and
            // without resizing or cropping it first.
            Glide.with(this.itemView.getContext()).load(theme.getResourceDrableId()).dontAnimate().dontTransform().into(ivItemThemeArt);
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
            // Every resource row is tappable, since its drawable is always available.
            this.itemView.setOnClickListener(v -> onItemClick(theme, v));
        }
    }

    public static class ThemeVH extends ThemeItemViewHolder {
        @BindView(R.id.iv_item_theme_art)
        ImageView ivItemThemeArt;
        @BindView(R.id.rbSelected)
        CheckBox rbSelected;

        ThemeItemListener listener;

        private void onItemClick(Theme theme, View v) {
            if (listener != null)
                listener.onThemeClick(theme);
        }

        public ThemeVH(ViewGroup parent, ThemeItemListener listener) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme2, parent, false));
            ButterKnife.bind(this, this.itemView);
            this.listener = listener;
        }

        @Override
        void bind(ThemeItem data, int position) {
            // The cast comes before the null check, so data must be a Theme or null; null returns
            // with the row unchanged.
            Theme theme = (Theme) data;
            if (theme == null)
                return;

            // When both colours are equal, startColor is applied as a background resource, so it
            // must be a resource id; otherwise a gradient is built from startColor to endColor.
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
            // Colour themes match by name, so name must be non-null for every bound Theme.
            if (selectedTheme != null && theme.name.equals(selectedTheme.name)) {
                rbSelected.setVisibility(View.VISIBLE);
            } else {
                rbSelected.setVisibility(View.GONE);
            }
            this.itemView.setOnClickListener(v -> onItemClick(theme, v));
        }
    }
}
