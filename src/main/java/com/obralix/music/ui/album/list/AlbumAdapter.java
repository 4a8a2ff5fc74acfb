/*
 * Supplies album rows to a RecyclerView through SectionedListAdapter, in a list or grid layout and
 * optionally as a fixed-width horizontal strip. It keeps the very list object handed to its
 * constructor, so the owner of that list can refill it and call notifyDataSetChanged.
 * onBindViewHolder converts the adapter position with toDataPosition and passes it to the holder.
 * The holder's setBoundPosition then reads the album, fills the views through bindAlbum and
 * installs the listeners that report to AlbumItemListener. getAlbumNames produces strings that a
 * caller can pass to setItems for section indexing.
 */
package com.obralix.music.ui.album.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ConvertUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.ui.base.SectionedListAdapter;
import com.obralix.music.utils.DebouncedClickListener;
import com.obralix.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

import app.album.AlbumItemListener;

/**
 * Album rows for the albums tab and the album strips of the artist and genre screens. A row tap
 * opens the album through onAlbumMoreClick, the more button reports onItemClick with the data
 * position.
 */
public class AlbumAdapter extends SectionedListAdapter {
    /**
     * Same object as the constructor's list; setAlbums and the list's owner both change it in
     * place.
     */
    private final List<Album> albums;
    private final Context context;
    private final AlbumItemListener itemListener;
    /**
     * Read only when a view is created, so it must be set before rows are inflated to change their
     * width.
     */
    private boolean horizontal = false;

    public AlbumAdapter(Context context, List<Album> albums, AlbumItemListener itemListener) {
        this.context = context;
        this.albums = albums;
        this.itemListener = itemListener;
    }

    /**
     * Shared binder for album rows. A cover saved in preferences for the album name wins over the
     * album art URI.
     */
    public static void bindAlbum(Context context, Album album, TextView tvName, TextView tvInfo, ImageView ivItemArt) {
        tvName.setText(album.getAlbumName());
        int trackNo = album.getNoOfTracks();
        // Only counts above 1 are plural: 3 tracks give "3 " plus str_info_song_multi, while 1 and
        // also 0 take str_info_song_one.
        String info = trackNo + " " + context.getString(trackNo > 1 ? R.string.str_info_song_multi : R.string.str_info_song_one);
        // Example: artist "X" with 3 tracks shows "X, 3 " followed by the plural song text.
        tvInfo.setText(String.format("%s, %s", album.getArtistName(), info));
        // A stored path is expanded by getAlbumCoverPath first; both loaders receive
        // ic_cover_album_default.
        String coverPath = PreferenceHelper.getAlbumCoverValue(context, album.getAlbumName());
        if (coverPath != null) {
            MusicUtils.loadCoverWithPreference(context, MusicUtils.getAlbumCoverPath(coverPath), R.drawable.ic_cover_album_default, ivItemArt);
        } else {
            MusicUtils.loadObjectImage(context, album.getAlbumArtUri(), R.drawable.ic_cover_album_default, ivItemArt);
        }
    }

    /**
     * Replaces the rows with a copy of the given list.
     */
    public void setAlbums(List<Album> newAlbums) {
        // The held list is cleared before copying, so passing in that same list, or null, leaves
        // the adapter empty.
        albums.clear();
        if (newAlbums != null) {
            albums.addAll(newAlbums);
        }
        notifyDataSetChanged();
    }

    /**
     * In a horizontal strip each row gets a fixed width instead of the list's width.
     */
    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * Null albums are skipped, so the result can be shorter than the input.
     */
    public List<String> getAlbumNames(List<Album> list) {
        List<String> names = new ArrayList<>();
        for (Album album : list) {
            if (album != null) {
                names.add(album.getAlbumName());
            }
        }
        return names;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // compactMode is set through setCompactMode on the base class and selects the grid item
        // layout.
        View view = LayoutInflater.from(context)
                .inflate(compactMode ? R.layout.item_album_grid : R.layout.item_album_list, parent, false);
        if (horizontal) {
            // 140 dp is converted to pixels for the screen density, and height follows the
            // content.
            view.setLayoutParams(new RecyclerView.LayoutParams(ConvertUtils.dp2px(140), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // setBoundPosition indexes albums with this converted value, not with the raw adapter
        // position.
        holder.setBoundPosition(toDataPosition(position));
    }

    @Override
    public int getItemCount() {
        return countWithHeader(albums);
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_album_art)
        ImageView ivItemArt;
        @BindView(R.id.tv_item_album_name)
        TextView tvItemName;
        @BindView(R.id.tv_item_album_info)
        TextView tvItemInfo;
        @BindView(R.id.iv_album_more)
        AppCompatImageButton ibItemMore;

        /**
         * Found with findViewById rather than bound, and used only for padding in vertical mode.
         */
        ViewGroup itemContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemContainer = itemView.findViewById(R.id.item_container);
        }

        @Override
        protected void onPositionChanged() {
            // Only the text is blanked; the art keeps its old image until bindAlbum loads a new
            // one.
            tvItemName.setText("");
            tvItemInfo.setText("");
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            // super stores the position first; an index outside albums ends here, so albums.get
            // cannot throw.
            if (position < 0 || position >= albums.size()) return;
            if (!horizontal) applyItemPadding(itemContainer, position);

            final Album album = albums.get(position);
            bindAlbum(context, album, tvItemName, tvItemInfo, ivItemArt);

            // Both listeners capture album and position from this bind and are replaced on the
            // next one; only the row tap is debounced.
            ibItemMore.setOnClickListener(v -> {
                if (itemListener != null) {
                    itemListener.onItemClick(v, album, position);
                }
            });
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (itemListener != null) {
                        itemListener.onAlbumMoreClick(album);
                    }
                }
            });
        }
    }
}
