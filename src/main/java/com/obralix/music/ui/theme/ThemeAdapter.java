/*
 * Lists gradient themes in a RecyclerView, using the same item_theme row as the image theme list.
 * Each bind paints the art from the theme's two colors and shows the check box only when the
 * listener's current selection is a Theme with the same name. It also sets a click that hands the
 * theme to the listener. The adapter keeps no selection of its own; it reads it from the listener
 * on each bind.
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

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    /**
     * The list is used by reference, so changes to it appear only after the adapter is notified.
     */
    private List<Theme> themes;
    private CustomThemeListener listener;

    public ThemeAdapter(Context context, List<Theme> themes, CustomThemeListener listener) {
        this.context = context;
        this.themes = themes;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setBoundPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_item_theme_art) ImageView ivItemThemeArt;
        @BindView(R.id.rbSelected) CheckBox rbSelected;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        private void selectTheme(Theme theme, View view) {
            if (listener != null) {
                listener.onCustomSelected(theme);
            }
        }

        @Override
        protected void onPositionChanged() {
            rbSelected.setChecked(true);
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            final Theme theme = themes.get(position);

            // This follows the same rule as Theme.loadBackground: equal colors are taken as a
            // background resource id, and different colors as the two ends of a gradient built
            // with context.
            if (theme.startColor == theme.endColor) {
                ivItemThemeArt.setBackgroundResource(theme.startColor);
            } else {
                ivItemThemeArt.setBackground(
                        MusicUtils.createGradientBackground(context, theme.startColor, theme.endColor));
            }

            rbSelected.setChecked(true);

            Object selected = listener.getSelected();
            // A selection that is not a Theme, or is null, hides the mark on every row.
            Theme selectedTheme = selected instanceof Theme ? ((Theme) selected) : (null);

            // Matching by name agrees with Theme.equals, so a different instance with the same
            // name still counts as selected.
            if (selectedTheme != null && theme.name.equals(selectedTheme.name)) {
                rbSelected.setVisibility(View.VISIBLE);
            } else {
                rbSelected.setVisibility(View.GONE);
            }

            // The click listener is replaced on each bind, so a recycled row reports the theme at
            // its current position.
            itemView.setOnClickListener(v -> {
                selectTheme(theme, v);
            });
        }
    }
}
