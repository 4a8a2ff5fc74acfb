/*
 * Shows a list of numeric options, each as its formatted value followed by a suffix, and reports
 * the tapped value to one OptionListener. setOptions replaces the list and redraws it; until it is
 * called the adapter is empty.
 */
package com.obralix.music.ui.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;
import com.obralix.music.utils.MusicUtils;

import java.util.List;

public class VolumeAndSpeedOptionAdapter extends RecyclerView.Adapter<VolumeAndSpeedOptionAdapter.ItemViewHolder> {

    private List<Float> options;
    private OptionListener listener;
    private String suffix;

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_volume_speed_option, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final Float item = options.get(position);
        holder.bind(item, suffix);
        // The click listener is set again on each bind, so a recycled row reports the value it now
        // shows.
        holder.itemView.setOnClickListener(v -> dispatchSelect(item, v));
    }

    /**
     * Taps are dropped while no listener is set.
     */
    private void dispatchSelect(Float value, View v) {
        if (listener != null) {
            listener.select(value);
        }
    }

    public void setOptions(List<Float> options, boolean collapse, String suffix) {
        this.options = options;
        this.suffix = suffix;
        notifyDataSetChanged();
    }

    /**
     * Returns this so the call can be chained.
     */
    public VolumeAndSpeedOptionAdapter setListener(OptionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no row is bound before setOptions.
        return options == null ? 0 : options.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_option)
        TextView tvOption;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(Float value, String suffix) {
            String valueStr = MusicUtils.formatFloat(value);
            // With suffix x and value 1.5, the label is formatFloat's text for 1.5 followed by x.
            tvOption.setText(String.format("%s%s", valueStr, suffix));
        }
    }

    public interface OptionListener {
        void select(float value);
    }

}
