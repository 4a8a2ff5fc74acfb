/*
 * Adapts the full set of MusicAppWidget constants into grid cells, each showing the widget's name
 * and a Glide-loaded preview. The list is filled once in the constructor and never changes
 * afterwards. A tap on a cell passes through onItemClick to the OnWidgetClickListener, together
 * with the constant at that position.
 */
package com.obralix.music.ui.settings.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.toh.mp3.music.player.R;
import com.obralix.music.app_widgets.MusicAppWidget;
import com.obralix.music.utils.MusicUtils;

import com.bumptech.glide.signature.StringSignature;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WidgetPreviewAdapter extends RecyclerView.Adapter<WidgetPreviewAdapter.WidgetViewHolder> {
    private Context context;
    /**
     * The list keeps the declaration order of values(), so position 0 is the first constant and
     * the last position is values().length - 1.
     */
    private List<MusicAppWidget> widgets = new ArrayList<>();

    private OnWidgetClickListener listener;

    public WidgetPreviewAdapter(Context context, OnWidgetClickListener listener) {
        this.context = context;
        this.listener = listener;
        widgets.addAll(Arrays.asList(MusicAppWidget.values()));

    }

    /**
     * The position is used directly as an index into widgets to find the tapped constant.
     */
    private void onItemClick(int position, View view) {
        // Taps are dropped when there is no listener or when MusicUtils.allowClick() returns false.
        if (listener != null && MusicUtils.allowClick()) {
            listener.onWidgetClick(widgets.get(position));
        }
    }

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_widget_preview, viewGroup, false);
        return new WidgetViewHolder(v);
    }

    @Override
    public void onBindViewHolder(WidgetViewHolder holder, int position) {
        // getName supplies a string resource id, which is resolved through the adapter's context.
        holder.nameView.setText(context.getString(widgets.get(position).getName()));
        // Glide includes the signature string in its cache key, so changing it makes previously
        // cached preview images miss.
        Glide.with(context).load(widgets.get(position).getDrawable()).signature(new StringSignature("1.37")).into(holder.previewView);
        // The listener is replaced on every bind, so a recycled cell reports the position it was
        // last bound to.
        holder.rootView.setOnClickListener(view -> onItemClick(position, view));
    }

    @Override
    public int getItemCount() {
        return widgets.size();
    }

    /**
     * The interface is package-private, so only types in this package can implement it.
     */
    interface OnWidgetClickListener {
        void onWidgetClick(MusicAppWidget widget);

    }

    public static class WidgetViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout rootView;
        public TextView nameView;
        public AppCompatImageView previewView;
        public AppCompatImageView settingView;

        /**
         * The child views are looked up once per holder instead of on every bind. Any id missing
         * from item_widget_preview leaves its field null.
         */
        public WidgetViewHolder(View v) {
            super(v);
            rootView = v.findViewById(R.id.rootView);
            nameView = v.findViewById(R.id.tvName);
            previewView = v.findViewById(R.id.ivPreview);
            settingView = v.findViewById(R.id.ivSetting);
        }
    }
}
