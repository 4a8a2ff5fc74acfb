/*
 * Shows a fixed preview of a tab bar with seven titles, where the first is drawn as selected and
 * the rest as unselected. Colors come in through the four setters. Each color starts at 0, and 0
 * means the layout's own color is kept. Colors are read only while binding and the setters do not
 * notify the adapter, so rows already on screen change only after a rebind.
 */
package com.obralix.music.ui.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseViewHolder;

public class PrevTabsAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * The array order is the preview order, getItemCount returns its length, and the bound
     * position indexes it directly.
     */
    private static int[] TAB_TITLES = new int[]{R.string.str_tab_song_title,
            R.string.str_tab_artist_title,
            R.string.str_tab_album_title,
            R.string.str_tab_playlist_title,
            R.string.str_book_tab_title,
            R.string.str_tab_folders_title,
            R.string.str_toolbar_settings};

    private Context context;

    /**
     * 0 is the unset value for all four colors, so fully transparent black (0x00000000) cannot be
     * applied through these setters.
     */
    private int selectedLineColor;
    private int unselectedLineColor;
    private int selectedTextColor;
    private int unselectedTextColor;

    public PrevTabsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setBoundPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tab_preview, parent, false);
        return new ViewHolder(view);
    }

    public void setSelectedLineColor(int selectedLineColor) {
        this.selectedLineColor = selectedLineColor;
    }

    public void setUnselectedLineColor(int unselectedLineColor) {
        this.unselectedLineColor = unselectedLineColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public void setUnselectedTextColor(int unselectedTextColor) {
        this.unselectedTextColor = unselectedTextColor;
    }

    @Override
    public int getItemCount() {
        return TAB_TITLES.length;
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.tv_prev_tab_name) TextView tvTabName;
        @BindView(R.id.line_prev_tab_unselect) View lineUnselect;
        @BindView(R.id.line_prev_tab_select) View lineSelect;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        protected void onPositionChanged() {
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            //Update data for view
            tvTabName.setText(TAB_TITLES[position]);
            // Position 0 is always the highlighted tab, because the adapter keeps no selection
            // state.
            if (position == 0) {
                lineSelect.setVisibility(View.VISIBLE);
                lineUnselect.setVisibility(View.GONE);
                // When the color is 0 the call is skipped, and the TextView keeps the color it
                // already has, which for a recycled row is the color from its last bind.
                if (selectedTextColor != 0) {
                    tvTabName.setTextColor(selectedTextColor);
                }
            } else {
                lineSelect.setVisibility(View.GONE);
                lineUnselect.setVisibility(View.VISIBLE);
                if (unselectedTextColor != 0) {
                    tvTabName.setTextColor(unselectedTextColor);
                }
            }

            //Set new color
            if (PrevTabsAdapter.this.selectedLineColor != 0) {
                lineSelect.setBackgroundColor(PrevTabsAdapter.this.selectedLineColor);
            }
            if (PrevTabsAdapter.this.unselectedLineColor != 0) {
                lineUnselect.setBackgroundColor(PrevTabsAdapter.this.unselectedLineColor);
            }
        }
    }
}
