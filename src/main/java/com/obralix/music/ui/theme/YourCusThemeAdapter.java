/*
 * Shows the custom photo themes from a theme list as selectable rows. The constructor keeps only
 * photo themes, and onBindViewHolder hands each position to ViewHolder.setBoundPosition. That
 * method checks whether the theme's image file is stored, then either offers an add icon or shows
 * the image with an edit icon and makes the row tappable. Add, edit and row taps go to the
 * CustomThemeListener, whose getSelected result decides which row shows its check box.
 */
package com.obralix.music.ui.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class YourCusThemeAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private CustomThemeListener listener;
    private Context context;
    private List<ThemeCustom> customPhotos;

    /**
     * Positions index this filtered copy, not dataset, so later changes to dataset are not seen; a
     * dataset with no photo themes gives zero rows, and a null one throws in the loop.
     */
    public YourCusThemeAdapter(Context context, List<ThemeCustom> dataset, CustomThemeListener listener) {
        this.context = context;
        customPhotos = new ArrayList<>();
        for (ThemeCustom theme : dataset) {
            if (theme.isCustomPhoto) {
                customPhotos.add(theme);
            }
        }
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // onCreateViewHolder only makes ViewHolder, so this reaches the override below that fills
        // the row.
        holder.setBoundPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_theme_custom_photo, parent, false));
    }

    @Override
    public int getItemCount() {
        return customPhotos.size();
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_theme_art)
        ImageView ivItemThemeArt;
        @BindView(R.id.rbSelected)
        CheckBox rbSelected;
        @BindView(R.id.ivAddIcon)
        ImageView imgAdd;
        @BindView(R.id.ivEditIcon)
        ImageView imgEdit;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void selectCustom(ThemeCustom theme, View v) {
            if (listener != null)
                listener.onCustomSelected(theme);
        }

        /**
         * Only ticks the box; whether it is visible is decided in setBoundPosition.
         */
        @Override
        protected void onPositionChanged() {
            rbSelected.setChecked(true);
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            ThemeCustom theme = customPhotos.get(position);
            String imgFileName = theme.getCustomImgFileName();
            // No stored image: hide the art (INVISIBLE keeps its space), show add, and clear the
            // row click so a recycled holder cannot still select an empty slot.
            if (!MusicUtils.customThemeExists(imgFileName)) {
                ivItemThemeArt.setVisibility(View.INVISIBLE);
                imgAdd.setVisibility(View.VISIBLE);
                imgEdit.setVisibility(View.GONE);
                this.itemView.setOnClickListener(null);
                imgAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddPhotoClick(theme, position);
                    }
                });
            } else {
                // Image stored: show it, swap the add icon for edit, and make the row select this
                // theme.
                ivItemThemeArt.setVisibility(View.VISIBLE);
                String imgPath = MusicUtils.getCustomThemeFilePath(imgFileName);
                MusicUtils.loadCoverWithPreference(context, imgPath, R.color.black, ivItemThemeArt);
                imgAdd.setVisibility(View.GONE);
                imgEdit.setVisibility(View.VISIBLE);
                imgEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onEditPhotoClick(theme, position);
                    }
                });
                // Set on each bind because a recycled holder may come from an empty slot whose row
                // click was cleared.
                this.itemView.setOnClickListener(v -> selectCustom(theme, v));
            }
            // The box is always ticked; the current selection is shown by its visibility below,
            // not its checked state.
            rbSelected.setChecked(true);
            // Called on every bind, so the adapter needs a non-null listener.
            Object item = listener.getSelected();
            ThemeCustom selectedTheme = null;
            // A null or non-ThemeCustom selection leaves every row without a visible box.
            if (item instanceof ThemeCustom) {
                selectedTheme = (ThemeCustom) item;
            }
            // Matching is by id, so another ThemeCustom object with the same id still counts as
            // selected.
            if (selectedTheme != null && theme.id == selectedTheme.id) {
                rbSelected.setVisibility(View.VISIBLE);
            } else {
                rbSelected.setVisibility(View.GONE);
            }
        }
    }
}
