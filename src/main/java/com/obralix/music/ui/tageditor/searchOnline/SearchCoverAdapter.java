/*
 * Shows a grid of cover-image URLs, loading each into a square thumbnail with Glide and reporting
 * taps through CoverClickListener. The adapter owns its URL list: setUrls copies the given items
 * and clear empties the list, and each then refreshes the whole grid. An empty URL renders the
 * default cover with no click handling.
 */
package com.obralix.music.ui.tageditor.searchOnline;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.toh.mp3.music.player.R;
import com.obralix.music.BaseApplication;
import com.obralix.music.utils.DeviceUtils;
import com.obralix.music.utils.DebouncedClickListener;
import com.utility.UtilsLib;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchCoverAdapter extends RecyclerView.Adapter<SearchCoverAdapter.ViewHolder> {
    private final List<String> urls = new ArrayList<>();
    private final HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Thumbnails are a third of the screen width, for example 360 px square on a 1080 px wide
     * screen; the size is computed once, when the adapter is created.
     */
    private final int imageSize = DeviceUtils.getScreenWidth(BaseApplication.appContext) / 3;
    private CoverClickListener listener;

    public void clear() {
        urls.clear();
        bitmapCache.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String url;
        if (!UtilsLib.isEmptyList(urls)) {
            url = urls.get(position);
            if (!TextUtils.isEmpty(url)) {
                try {
                    // The request uses the application context rather than the item view's screen,
                    // and SOURCE disk caching keeps the downloaded original on disk.
                    DrawableRequestBuilder<String> request = Glide.with(holder.itemView.getContext().getApplicationContext())
                            .load(url)
                            .placeholder(R.drawable.ic_cover_song_default)
                            .error(R.drawable.image_error)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE);
                    // override plus centerCrop fits every image to imageSize by imageSize, so all
                    // cells match.
                    request.override(imageSize, imageSize)
                            .centerCrop()
                            .into(holder.ivPhoto);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // url is captured per bind, so a recycled holder reports the URL of the position
                // it was last bound to.
                holder.itemView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        if (listener != null) {
                            listener.onCoverSelected(url);
                        }
                    }
                });
            } else {
                // Holders are recycled, so the earlier request, image and click listener are
                // cleared; otherwise a stale cover could show or respond to taps.
                Glide.clear(holder.ivPhoto);
                holder.ivPhoto.setImageResource(R.drawable.ic_cover_song_default);
                holder.itemView.setOnClickListener(null);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cover, parent, false);

        return new ViewHolder(itemView);
    }

    public void setUrls(List<String> urls) {
        this.urls.clear();
        // Items are copied, so later changes to the caller's list do not reach the adapter.
        this.urls.addAll(urls);
        notifyDataSetChanged();
    }

    public void setListener(CoverClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivPhoto)
        ImageView ivPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface CoverClickListener {
        void onCoverSelected(String url);
    }
}
