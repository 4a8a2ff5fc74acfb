/*
 * Lists picture-based custom themes in a RecyclerView, with one item_theme row per ThemeCustom.
 * All binding goes through the holder's setBoundPosition, which loads the theme's drawable with
 * Glide and shows the check box only on the row whose id equals the listener's current selection.
 * A click hands that row's theme back to the same listener. Selection state lives in the listener,
 * so the marks shown change only when rows are rebound.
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

import com.bumptech.glide.Glide;

import java.util.List;

public class ImageThemeAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    /**
     * The list is kept by reference, not copied, and getItemCount and binding read it directly, so
     * any change to it shows only after the adapter is notified.
     */
    private List<ThemeCustom> themes;
    private CustomThemeListener listener;

    public ImageThemeAdapter(Context context, List<ThemeCustom> themes, CustomThemeListener listener) {
        this.context = context;
        this.themes = themes;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Binding is left to the holder so that every row's logic stays in
        // ViewHolder.setBoundPosition.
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

        private void selectCustomTheme(ThemeCustom theme, View view) {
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
            final ThemeCustom theme = themes.get(position);

            Glide.with(context)
                    .load(theme.getResourceDrableId())
                    .dontAnimate()
                    .dontTransform()
                    .into(ivItemThemeArt);

            rbSelected.setChecked(true);

            // Anything that is not a ThemeCustom, including null, counts as no selection, and then
            // the mark is hidden on every row.
            Object selected = listener.getSelected();
            ThemeCustom selectedTheme = selected instanceof ThemeCustom ? ((ThemeCustom) selected) : (null);

            if (selectedTheme != null && theme.id == selectedTheme.id) {
                rbSelected.setVisibility(View.VISIBLE);
            } else {
                rbSelected.setVisibility(View.GONE);
            }
            // A new click listener is set on every bind, so a recycled row reports the theme it
            // shows now and not the one it showed before.
            itemView.setOnClickListener(v -> {
                selectCustomTheme(theme, v);
            });
        }
    }
}
