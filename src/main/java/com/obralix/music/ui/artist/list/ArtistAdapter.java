/*
 * Shows artists as list or grid rows, with an optional ad header at the top, over an Artist list
 * that ArtistFragment owns and passes in by reference. The adapter only reads that list; the
 * fragment refills it and calls notifyDataSetChanged. onBindViewHolder turns an adapter position
 * into a data position through SectionedListAdapter.toDataPosition and hands it to the holder,
 * which fills its views through bindArtist and sends taps to the ArtistActionListener.
 * compactMode, set by the fragment, picks the grid or the list layout for new rows.
 */
package com.obralix.music.ui.artist.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Artist;
import com.obralix.music.ui.base.AsyncFragment;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.ui.base.SectionedListAdapter;
import com.obralix.music.utils.DebouncedClickListener;
import com.obralix.music.utils.MusicUtils;

import artist.ArtistActionListener;

import java.util.ArrayList;
import java.util.List;

import app.ui.decoration.AdHeaderHolder;

public class ArtistAdapter extends SectionedListAdapter {
    private final List<Artist> artists;
    private final ArtistActionListener clickListener;
    private final Context context;
    private AsyncFragment headerCallback;

    public ArtistAdapter(Context context, List<Artist> artists, ArtistActionListener clickListener) {
        this.context = context;
        this.artists = artists;
        this.clickListener = clickListener;
    }

    /**
     * Static and uses only its arguments. The cover comes from the path saved in preferences under
     * the artist's name if there is one, else from the album art URI; either way the default
     * artist drawable is the fallback. Counts of 0 or 1 take the singular string. For example, 1
     * album and 3 songs give "1 " + str_info_album_one + ", 3 " + str_info_song_multi.
     */
    public static void bindArtist(Context context, Artist artist, TextView tvItemArtistName, TextView tvItemArtistInfo, ImageView ivItemArtistArt, ImageView ivItemType) {
        tvItemArtistName.setText(artist.getArtistName());
        String fileCoverArtistPath = PreferenceHelper.getArtistCoverValue(context, artist.getArtistName());
        if (fileCoverArtistPath != null) {
            MusicUtils.loadCoverWithPreference(context, MusicUtils.getArtistCoverPath(fileCoverArtistPath), R.drawable.ic_cover_artist_default, ivItemArtistArt);
        } else {
            MusicUtils.loadObjectImage(context, artist.getAlbumArtUri(), R.drawable.ic_cover_artist_default, ivItemArtistArt);
        }
        if (ivItemType != null) {
            ivItemType.setImageResource(R.drawable.ic_artist_item_identify);
        }
        int albums = artist.getNoOfAlbums();
        String album_info = albums + " ";
        if (albums <= 1) {
            album_info += context.getString(R.string.str_info_album_one);
        } else {
            album_info += context.getString(R.string.str_info_album_multi);
        }
        int songs = artist.getNoOfTracks();
        String songs_info = songs + " ";
        if (songs <= 1) {
            songs_info += context.getString(R.string.str_info_song_one);
        } else {
            songs_info += context.getString(R.string.str_info_song_multi);
        }
        tvItemArtistInfo.setText(album_info + ", " + songs_info);
    }

    /**
     * Keeps list order and skips null entries, so the result can be shorter than the input.
     * ArtistFragment calls this on an io thread and passes the names to setItems for the index
     * bar.
     */
    public List<String> getArtistNames(List<Artist> artistList) {
        List<String> artistNames = new ArrayList<>();
        for (Artist artist : artistList) {
            if (artist != null) {
                artistNames.add(artist.getArtistName());
            }
        }
        return artistNames;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The data position can be past the end of artists, for example while a header is counted;
        // setBoundPosition returns early in that case.
        holder.setBoundPosition(toDataPosition(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 101 is the view type of the ad header
        if (viewType == 101) {
            AdHeaderHolder adHeaderHolder = AdHeaderHolder.create(parent);
            // headerCallback is whatever setItemListener stored last, and is null if it was never
            // called; ArtistFragment sets it right after building the adapter.
            adHeaderHolder.setVisibilityCallback(headerCallback);
            return adHeaderHolder;
        } else
            return new ViewHolder(LayoutInflater.from(context)
                    .inflate(compactMode ? R.layout.item_album_grid : R.layout.item_album_list, parent, false));
    }

    /**
     * The fragment given here becomes the ad header's visibility callback, not a row listener.
     */
    public void setItemListener(AsyncFragment itemListener) {
        this.headerCallback = itemListener;
    }

    @Override
    public int getItemCount() {
        return countWithHeader(artists);
    }

    /**
     * Inner class, so it reads the adapter's artists, context, clickListener and compactMode
     * directly.
     */
    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_album_art)
        ImageView ivItemArtistArt;
        @BindView(R.id.tv_item_album_name)
        TextView tvItemArtistName;
        @BindView(R.id.tv_item_album_info)
        TextView tvItemArtistInfo;
        @BindView(R.id.iv_album_more)
        AppCompatImageButton ibItemArtistMore;
        @BindView(R.id.iv_item_type)
        AppCompatImageView ivItemType;
        @BindView(R.id.v_div_line)
        View vDivLine;

        /**
         * Found with a plain lookup, so it is null when the layout has no item_container; it is
         * only passed on to applyItemPadding.
         */
        ViewGroup itemContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemContainer = itemView.findViewById(R.id.item_container);
        }

        /**
         * The tapped view becomes the popup anchor; nothing happens when no listener was given.
         */
        private void onMoreClicked(Artist artist, int position, View anchor) {
            if (clickListener != null) {
                clickListener.onArtistMore(anchor, artist, position);
            }
        }

        @Override
        protected void onPositionChanged() {
            // Blanks the texts; bindArtist fills them again for any position inside the artist
            // list.
            tvItemArtistName.setText("");
            tvItemArtistInfo.setText("");
        }

        @Override
        public void setBoundPosition(int bdPos) {
            super.setBoundPosition(bdPos);
            // The base position is recorded before this check, but a row past the last artist
            // keeps whatever views it showed before.
            if (bdPos >= artists.size()) {
                return;
            }
            applyItemPadding(itemContainer, bdPos);
            // Captured as final so every listener set below reports the artist bound at this
            // moment, not a later one.
            final Artist artist = artists.get(bdPos);

            bindArtist(context, artist, tvItemArtistName, tvItemArtistInfo, ivItemArtistArt, ivItemType);
            // The divider is only changed in list mode; grid rows leave it as inflated.
            if (vDivLine != null && !compactMode) {
                if (PreferenceHelper.hideDivLineEnabled) {
                    vDivLine.setVisibility(View.GONE);
                } else {
                    vDivLine.setVisibility(View.VISIBLE);
                }
            }

            // Listeners are replaced on every bind, so a recycled row never reports the artist it
            // showed before.
            ibItemArtistMore.setOnClickListener(view -> onMoreClicked(artist, bdPos, view));

            // The name text and the whole row both select the artist, each through a
            // DebouncedClickListener.
            tvItemArtistName.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (clickListener != null) {
                        clickListener.onArtistSelected(artist);
                    }
                }
            });

            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (clickListener != null) {
                        clickListener.onArtistSelected(artist);
                    }
                }
            });
        }
    }
}
