/*
 * Displays genres in a sectioned list that can start with an ad header, filling each row's name,
 * track count and cover and passing taps to a GenreClickListener. onBindViewHolder turns the
 * adapter position into an index in genres and hands it to the holder, whose setBoundPosition
 * fills the row and attaches click handlers that capture that genre. The inner ViewHolder reads
 * the adapter's list, context, listener and compact flag directly, and the constructor keeps the
 * caller's list reference as given.
 */
package com.obralix.music.ui.genre.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Genre;
import com.obralix.music.ui.base.AsyncFragment;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.ui.base.SectionedListAdapter;
import com.obralix.music.utils.DebouncedClickListener;
import com.obralix.music.utils.MusicUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.genres.list.GenreClickListener;

import app.ui.decoration.AdHeaderHolder;

public class GenreAdapter extends SectionedListAdapter {
    private final List<Genre> genres;
    private final Context context;
    private final GenreClickListener itemListener;
    /**
     * Reaches only ad headers created after setCallback, since it is handed over when a header
     * holder is built.
     */
    private AsyncFragment callback;

    public GenreAdapter(Context context, List<Genre> genres, GenreClickListener itemListener) {
        this.context = context;
        this.genres = genres;
        this.itemListener = itemListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 101 is the ad header view type
        if (viewType == 101) {
            AdHeaderHolder holder = AdHeaderHolder.create(parent);
            holder.setVisibilityCallback(callback);
            return holder;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // The inherited compactMode picks the grid item layout; otherwise the list layout is used.
        View view = inflater.inflate(compactMode ? R.layout.item_album_grid : R.layout.item_album_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The holder receives the index from toDataPosition, not the raw adapter position, so it
        // can index genres directly.
        holder.setBoundPosition(toDataPosition(position));
    }

    @Override
    public int getItemCount() {
        // Item count comes from countWithHeader applied to genres, not from the list size alone.
        return countWithHeader(genres);
    }

    /**
     * Static so callers can fill any matching set of views; ivItemType may be null and is then
     * skipped.
     */
    public static void bindGenre(Context context, Genre genre, TextView tvName, TextView tvInfo, ImageView ivItemArt, ImageView ivItemType) {
        if(ivItemType != null) ivItemType.setImageResource(R.drawable.ic_genre_item_identify);

        int trackNo = genre.getNoOfTracks();
        String songAuthor = trackNo + " ";
        // Plural only above one: 5 tracks gives "5 " plus str_info_song_multi, while 0 or 1 uses
        // str_info_song_one.
        if (trackNo > 1)
            songAuthor += context.getString(R.string.str_info_song_multi);
        else
            songAuthor += context.getString(R.string.str_info_song_one);

        // A cover file saved under the genre id takes priority over the album art URI, and both
        // fall back to the default song cover.
        File fileArt = new File(MusicUtils.getGenreCoverPath(String.valueOf(genre.getId())));
        if (fileArt.exists()) {
            MusicUtils.loadCoverWithPreference(context, fileArt.getPath(), R.drawable.ic_cover_song_default, ivItemArt);
        } else {
            MusicUtils.loadObjectImage(context, genre.getAlbumArtUri(), R.drawable.ic_cover_song_default, ivItemArt);
        }
        tvName.setText(genre.getGenreName());
        tvInfo.setText(songAuthor);
    }

    /**
     * Null entries are skipped, so the result can be shorter than the input.
     */
    public List<String> getGenreNames(List<Genre> list) {
        List<String> genreNames = new ArrayList<>();
        for (Genre genre : list) {
            if (genre != null) {
                genreNames.add(genre.getGenreName());
            }
        }
        return genreNames;
    }


    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_album_art) ImageView ivItemArt;
        @BindView(R.id.tv_item_album_name) TextView tvItemName;
        @BindView(R.id.tv_item_album_info) TextView tvItemInfo;
        @BindView(R.id.iv_album_more) ImageButton ibItemMore;
        @BindView(R.id.iv_item_type) AppCompatImageView ivItemType;
        @BindView(R.id.v_div_line) View vDivLine;

        /**
         * Found with findViewById rather than bound, and passed to applyItemPadding on each bind.
         */
        ViewGroup itemContainer;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
            itemContainer = itemView.findViewById(R.id.item_container);
        }

        private void onMoreClicked(Genre genre, int adapterPosition, View v) {
            if (itemListener != null) {
                itemListener.onGenreItemClicked(v, genre, adapterPosition);
            }
        }

        @Override
        protected void onPositionChanged() {
            // Blanks the text when the position changes, so stale names do not show before the row
            // is filled again.
            tvItemName.setText("");
            tvItemInfo.setText("");
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            // Positions past the end of genres keep the base bookkeeping but leave the row
            // unfilled.
            if (position >= genres.size()) return;
            applyItemPadding(itemContainer, position);

            Genre genre = genres.get(position);
            bindGenre(context, genre, tvItemName, tvItemInfo, ivItemArt, ivItemType);

            if (vDivLine != null && !compactMode) {
                if (PreferenceHelper.hideDivLineEnabled) {
                    vDivLine.setVisibility(View.GONE);
                } else {
                    vDivLine.setVisibility(View.VISIBLE);
                }
            }

            // Listeners are replaced on every bind, so a recycled row reports its current genre
            // and position; the more button calls onGenreItemClicked, while taps on the name or
            // the row call onGenreOptionsClicked through a debounced listener.
            ibItemMore.setOnClickListener(v -> onMoreClicked(genre, position, v));

            tvItemName.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (itemListener != null) {
                        itemListener.onGenreOptionsClicked(genre);
                    }
                }
            });

            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (itemListener != null) {
                        itemListener.onGenreOptionsClicked(genre);
                    }
                }
            });
        }
    }

    /**
     * Must be set before any ad header holder is created for that header to receive it.
     */
    public void setCallback(AsyncFragment callback) {
        this.callback = callback;
    }
}
