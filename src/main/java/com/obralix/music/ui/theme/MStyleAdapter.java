/*
 * Renders accent swatches for a list of styles and tracks which one is selected. For each row, the
 * holder builds a fresh Resources.Theme from the style's styleRes, resolves home_accent_color from
 * it and tints the swatch with that color. The row background shows the same color only when the
 * key matches selectedStyle. Row clicks and selectStyle both replace selectedStyle and notify the
 * listener, but neither asks for a rebind, so the highlight moves only after the caller refreshes
 * the adapter.
 */
package com.obralix.music.ui.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.MusicUtils;

import java.util.List;

/**
 * Shows selectable styles. In each IntSize, styleRes holds the style resource that is applied to a
 * theme, and key is compared for selection.
 */
public class MStyleAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private List<IntSize> styles;
    private OnStyleSelectedListener listener;
    /**
     * Must not be null, since every bind reads its key.
     */
    private IntSize selectedStyle;

    public MStyleAdapter(Context context, List<IntSize> styles, OnStyleSelectedListener listener, IntSize selectedStyle) {
        this.context = context;
        this.styles = styles;
        this.listener = listener;
        this.selectedStyle = selectedStyle;
    }

    public IntSize getSelectedStyle() {
        return selectedStyle;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setBoundPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_accent_theme, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Works like a row click: it stores the new selection and calls the listener, which must not
     * be null here.
     */
    public void selectStyle(IntSize theme) {
        selectedStyle = theme;
        listener.onStyleSelected(theme);
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    public interface OnStyleSelectedListener {
        void onStyleSelected(IntSize style);
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.v_accent) View cirAccent;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        private void onStyleClick(IntSize style, View view) {
            // This writes the adapter's field, which all holders share, so the next bind of every
            // row compares against this style.
            selectedStyle = style;
            listener.onStyleSelected(style);
        }

        @Override
        protected void onPositionChanged() {
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            final IntSize style = styles.get(position);
            Drawable background = itemView.getBackground();

            // A new theme object per bind keeps one row's style from carrying into another, and
            // applyStyle with force true lets the style's values replace any already set.
            Resources.Theme theme = context.getResources().newTheme();
            theme.applyStyle(style.styleRes, true);
            // The resolved attribute is passed to ContextCompat.getColor, so home_accent_color
            // must point to a color resource in every style in the list.
            int accentColor = ContextCompat.getColor(context, MusicUtils.resolveThemeResourceId(theme, R.attr.home_accent_color));
            // Only the row whose key matches the selection is tinted with the accent. The others
            // get color 0 in SRC_IN mode, which makes their background fully transparent.
            if (style.key == selectedStyle.key) {
                background
                        .setColorFilter(new PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_IN));
            } else {
                background
                        .setColorFilter(new PorterDuffColorFilter(0, PorterDuff.Mode.SRC_IN));
            }

            // The swatch is tinted on every row, selected or not, so each row always previews its
            // own style's accent.
            cirAccent.getBackground()
                    .setColorFilter(new PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_IN));

            // Rebinding replaces the listener, so a click reports the style now at this position.
            itemView.setOnClickListener(v -> {
                onStyleClick(style, v);
            });
        }
    }
}
