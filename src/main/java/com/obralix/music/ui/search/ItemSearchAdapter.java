/*
 * Turns grouped search results into one flat RecyclerView list of section headers, result rows,
 * show-more rows and a trailing footer, and sends clicks on them to an OnSearchActionListener.
 * updateResults stores the ordered section map and calls rebuildItems, which flattens it into
 * items according to each section's loading and enabled flags and the current search type; the
 * header and show-more holders change those flags and rebuild. getItemViewType picks a holder from
 * the runtime class of each entry, and every holder reads its entry back from items in
 * setBoundPosition. The setters for folder mode, search type and video tab only store values, so
 * they take effect at the next rebuild or bind.
 */
package com.obralix.music.ui.search;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.auto.link.textview.AutoLinkMode;
import com.auto.link.textview.AutoLinkTextView;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.videos.Video;
import com.obralix.music.data.models.videos.VideoFolder;
import com.obralix.music.data.models.videos.VideoPlaylist;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.album.list.AlbumAdapter;
import com.obralix.music.ui.artist.list.ArtistAdapter;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.ui.folder.list.FolderAdapter;
import com.obralix.music.ui.genre.list.GenreAdapter;
import com.obralix.music.ui.playlist.list.ItemPlaylistAdapter;
import com.obralix.music.utils.DebouncedClickListener;
import com.obralix.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.songlist.SongsAdapter;

public class ItemSearchAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * TYPE_ITEM is returned for section headers and for any entry that matches no model class and
     * is not the final null; onCreateViewHolder turns it, like any unlisted value, into a
     * HeaderViewHolder.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_SONG = 2;
    private static final int TYPE_ALBUM = 3;
    private static final int TYPE_ARTIST = 4;
    private static final int TYPE_GENRE = 5;
    private static final int TYPE_PLAYLIST = 6;
    private static final int TYPE_AUDIO_BOOK = 7;
    private static final int TYPE_FOLDER = 8;
    private static final int TYPE_SEARCH_MORE = 9;
    private static final int TYPE_EXPAND = 10;
    private static final int TYPE_VIDEO = 11;
    private static final int TYPE_VIDEO_FOLDER = 12;
    private static final int TYPE_VIDEO_PLAYLIST = 13;

    /**
     * Flat row list rebuilt from sectionMap by rebuildItems; it mixes ItemHeaderType headers,
     * model objects, SearchHeaderItem show-more rows and a null footer, and every holder casts its
     * entry from here by position.
     */
    public final List<Object> items = new ArrayList<>();
    private final Context context;
    private final OnSearchActionListener listener;
    private String keyword;
    /**
     * Insertion order of this LinkedHashMap is the order the sections appear on screen; each
     * SearchResults carries its items plus a loading flag (section opened) and an enabled flag
     * (show every item rather than the first five).
     */
    private LinkedHashMap<ItemHeaderType, SearchResults> sectionMap = new LinkedHashMap<>();
    /**
     * In folder mode folder rows send their more-button click to onFolderMoreClick, row clicks on
     * folders are not wired, and the footer shows only a no-result message.
     */
    private boolean folderMode;
    /**
     * Null until setSearchType is called; null compares unequal to ALL, so until then every
     * section is listed in full.
     */
    private SearchType searchType;
    private boolean videoTab = false;

    public ItemSearchAdapter(Context context, OnSearchActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Example with searchType ALL: a section with 8 items that is opened (loading) but not enabled
     * yields its header, its first 5 items and a SearchHeaderItem; once enabled it yields the
     * header and all 8; when not opened only the header appears. Any other search type always
     * yields the header and all items.
     */
    private void rebuildItems() {
        items.clear();
        for (Map.Entry<ItemHeaderType, SearchResults> entry : sectionMap.entrySet()) {
            ItemHeaderType key = entry.getKey();
            SearchResults value = entry.getValue();

            List<Object> values = value.getItems();
            // Empty sections are skipped whole, so no header is shown for a section without
            // results.
            if (values.size() == 0) continue;

            items.add(key);
            // Under ALL only opened sections contribute rows; for every other search type (or a
            // null type) the rows are always added.
            if (value.isLoading() || searchType != SearchType.ALL) {
                // The section's selected list is cleared and refilled on each rebuild, so it
                // always mirrors exactly the rows shown for that section.
                List<Object> target = value.getSelectedItems();
                target.clear();
                if (value.isEnabled() || searchType != SearchType.ALL) {
                    target.addAll(values);
                    items.addAll(target);
                } else {
                    // Five is the preview size: with 8 results, items 0 to 4 are shown and the
                    // SearchHeaderItem after them becomes the show-more row; with 5 or fewer
                    // results no show-more row is added.
                    if (values.size() > 5) {
                        target.addAll(values.subList(0, 5));
                        items.addAll(value.getSelectedItems());
                        items.add(new SearchHeaderItem(key));
                    } else {
                        target.addAll(values);
                        items.addAll(value.getSelectedItems());
                    }
                }
            }
        }
        // The footer is left out only when folder mode is on and the search type is FOLDERS
        // together; in every other case a null is appended, which getItemViewType maps to the
        // search-more row because it is last.
        if (!folderMode || searchType != SearchType.FOLDERS) {
            items.add(null); //add footer
        }
        // A full refresh is needed because the whole list was replaced and row positions may all
        // have moved.
        notifyDataSetChanged();
    }

    /**
     * Does nothing for a null or empty keyword, leaving whatever regex settings the recycled view
     * already holds; otherwise it sets the escaped keyword as the view's custom link pattern in
     * the theme accent color.
     */
    private void highlightKeyword(@NonNull AutoLinkTextView textView) {
        if (!TextUtils.isEmpty(keyword)) {
            try {
                // Each regex metacharacter gets a backslash in front of it ($0 is the matched
                // character), so a keyword such as (live) becomes \(live\) and a.b becomes a\.b,
                // and the text is matched literally.
                String newKeyword = keyword.replaceAll("[\\[\\]{}()|+?^$\\\\.*]", "\\\\$0");  //escape special character
                textView.setAutoLinkModes(AutoLinkMode.MODE_CUSTOM);
                textView.clearCustomRegex();
                // A minimum length of 1 lets a single-character keyword still be highlighted.
                textView.setCustomRegexMinLength(1);
                textView.setCustomModeColor(MusicUtils.getThemeColor(context, R.attr.home_accent_color));
                textView.setCustomRegex(newKeyword);
            } catch (Throwable e) {
                // Any failure, including an Error, is printed and swallowed so the row still
                // binds.
                e.printStackTrace();
                textView.clearCustomRegex(); //clear highlight text
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.setBoundPosition(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        BaseViewHolder baseViewHolder;
        if (viewType == TYPE_SONG) {
            baseViewHolder = new ViewHolderSong(inflater.inflate(R.layout.item_song, parent, false));
        } else if (viewType == TYPE_ALBUM) {
            baseViewHolder = new ViewHolderAlbum(inflater.inflate(R.layout.item_album_list, parent, false));
        } else if (viewType == TYPE_ARTIST) {
            baseViewHolder = new ViewHolderArtist(inflater.inflate(R.layout.item_album_list, parent, false));
        } else if (viewType == TYPE_GENRE) {
            baseViewHolder = new ViewHolderGenre(inflater.inflate(R.layout.item_album_list, parent, false));
        } else if (viewType == TYPE_PLAYLIST) {
            baseViewHolder = new ViewHolderPlaylist(inflater.inflate(R.layout.item_album_list, parent, false));
        } else if (viewType == TYPE_AUDIO_BOOK) {
            baseViewHolder = new ViewHolderAudioBook(inflater.inflate(R.layout.vh_book, parent, false));
        } else if (viewType == TYPE_FOLDER) {
            baseViewHolder = new ViewHolderFolder(inflater.inflate(R.layout.item_folder, parent, false));
        } else if (viewType == TYPE_EXPAND) {
            baseViewHolder = new ExpandViewHolder(inflater.inflate(R.layout.item_expand, parent, false));
        } else if (viewType == TYPE_SEARCH_MORE) {
            baseViewHolder = new SearchMoreViewHolder(inflater.inflate(R.layout.item_search_search_more, parent, false));
        } else if (viewType == TYPE_VIDEO) {
            baseViewHolder = new VideoViewHolder(inflater.inflate(R.layout.item_video_local, parent, false));
        } else if (viewType == TYPE_VIDEO_FOLDER) {
            baseViewHolder = new VideoFolderViewHolder(inflater.inflate(R.layout.item_folder_video, parent, false));
        } else if (viewType == TYPE_VIDEO_PLAYLIST) {
            baseViewHolder = new VideoPlaylistViewHolder(inflater.inflate(R.layout.item_playlist_video, parent, false));
        } else {
            // TYPE_ITEM and any other unlisted value fall through to the header layout.
            baseViewHolder = new HeaderViewHolder(inflater.inflate(R.layout.item_search_header, parent, false));
        }
        return baseViewHolder;
    }

    /**
     * Removes the entry only when it is a Folder and position lies inside the list; any other
     * index or entry type is ignored.
     */
    public void removeItemAt(int position) {
        try {
            if (position >= 0 && items.size() > 0) {
                if (position < items.size() && (items.get(position) instanceof Folder)) {
                    items.remove(position);
                    notifyItemRemoved(position);

                    // Example: with no footer, [FOLDERS header, folderA] minus position 1 leaves
                    // [FOLDERS header]; the header is then swapped for a null so the list becomes
                    // the lone search-more row.
                    if (items.size() == 1) { //only the section header is left
                        items.remove(0);    //remove first header
                        items.add(null);    //add footer
                        // The range refresh rebinds the changed row, which now shows as the
                        // footer.
                        notifyItemRangeChanged(0, getItemCount());
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions from the list or the notify calls are printed and swallowed, leaving the
            // list as far as it got.
            e.printStackTrace();
        }
    }

    /**
     * The incoming map replaces the current one; with keepState, each section whose ItemHeaderType
     * was already present takes over the previous loading and enabled flags, so opened or expanded
     * sections stay that way across a new query.
     */
    public void updateResults(LinkedHashMap<ItemHeaderType, SearchResults> sectionMap, String keyword, boolean keepState) {
        this.keyword = keyword;
        items.clear();
        if (keepState) {
            // Only the two flags are copied into fresh SearchResults, as the old items are not
            // needed once the new map is in place.
            LinkedHashMap<ItemHeaderType, SearchResults> oldEnabledMap = new LinkedHashMap<>();
            for (Map.Entry<ItemHeaderType, SearchResults> entry : this.sectionMap.entrySet()) {
                SearchResults searchResults = new SearchResults();
                searchResults.setLoading(entry.getValue().isLoading());
                searchResults.setEnabled(entry.getValue().isEnabled());
                oldEnabledMap.put(entry.getKey(), searchResults);
            }
            // The new map is stored before the flags are restored, and the flags are written onto
            // the caller's SearchResults objects.
            this.sectionMap = sectionMap;
            for (Map.Entry<ItemHeaderType, SearchResults> entry : sectionMap.entrySet()) {
                SearchResults value = entry.getValue();
                SearchResults old = oldEnabledMap.get(entry.getKey());
                // Sections with no old counterpart keep the flags they arrived with.
                if (old != null) {
                    value.setLoading(old.isLoading());
                    value.setEnabled(old.isEnabled());
                }
            }
        } else {
            this.sectionMap = sectionMap;
        }
        rebuildItems();
    }

    public void setVideoTab(boolean videoTab) {
        // Stores the flag only; it changes the song-section header title and the footer's scan
        // option at their next bind.
        this.videoTab = videoTab;
    }

    public void setFolderMode(boolean folderMode) {
        // Stores the flag without rebuilding, so it must be set before updateResults to affect the
        // footer rule in rebuildItems.
        this.folderMode = folderMode;
    }

    public void setSearchType(SearchType searchType) {
        // Stores the type without rebuilding; call it before updateResults so rebuildItems and the
        // header holders see it.
        this.searchType = searchType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);
        if (object instanceof Song) {
            return TYPE_SONG;
        } else if (object instanceof Album) {
            return TYPE_ALBUM;
        } else if (object instanceof Artist) {
            return TYPE_ARTIST;
        } else if (object instanceof Genre) {
            return TYPE_GENRE;
        } else if (object instanceof Playlist) {
            return TYPE_PLAYLIST;
        } else if (object instanceof AudioBook) {
            return TYPE_AUDIO_BOOK;
        } else if (object instanceof Folder) {
            return TYPE_FOLDER;
        } else if (object instanceof Video) {
            return TYPE_VIDEO;
        } else if (object instanceof VideoFolder) {
            return TYPE_VIDEO_FOLDER;
        } else if (object instanceof VideoPlaylist) {
            return TYPE_VIDEO_PLAYLIST;
        } else if (object instanceof SearchHeaderItem) {
            return TYPE_EXPAND;
        } else if (object == null && position == items.size() - 1) {
            return TYPE_SEARCH_MORE;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Album result row: binds the album through AlbumAdapter and sends row and title clicks to
     * onItemClick and more-button clicks to onMoreClick.
     */
    public class ViewHolderAlbum extends BaseViewHolder {

        @BindView(R.id.iv_item_album_art) ImageView ivItemAlbumArt;
        @BindView(R.id.tv_item_album_name) AutoLinkTextView tvItemAlbumName;
        @BindView(R.id.tv_item_album_info) TextView tvItemAlbumInfo;
        @BindView(R.id.iv_album_more) AppCompatImageButton ibItemAlbumMore;
        @BindView(R.id.v_div_line) View vDivLine;

        public ViewHolderAlbum(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Reports getAdapterPosition at click time, so the position follows any row moves since
         * binding.
         */
        private void onMoreClick(Album album, View v) {
            if (listener != null) {
                listener.onMoreClick(album, getAdapterPosition());
            }
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            final Album album = (Album) items.get(position);
            highlightKeyword(tvItemAlbumName);
            // A failure inside bindAlbum is swallowed, so the divider and click listeners below
            // are still set.
            try {
                AlbumAdapter.bindAlbum(context, album, tvItemAlbumName, tvItemAlbumInfo, ivItemAlbumArt);
            } catch (Exception e) {
            }
            // Reads the static preference flag on every bind, so toggling it shows up as rows are
            // rebound.
            if (PreferenceHelper.hideDivLineEnabled) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(album);
                    }
                }
            });

            tvItemAlbumName.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(album);
                    }
                }
            });
            ibItemAlbumMore.setOnClickListener(v -> onMoreClick(album, v));
        }
    }

    /**
     * Song result row: shows title, artist, duration and avatar through SongsAdapter and colors
     * the title when the song is the one currently playing.
     */
    public class ViewHolderSong extends BaseViewHolder {

        @BindView(R.id.iv_item_song_avatar) ImageView ivItemSongAvatar;
        @BindView(R.id.tv_item_song_title) AutoLinkTextView tvItemSongTitle;
        @BindView(R.id.tv_item_song_artist) TextView tvItemSongArtist;
        @BindView(R.id.tv_item_song_duration) TextView tvItemSongDuration;
        @BindView(R.id.ib_item_song_more) ImageButton ivMoreMenu;
        @BindView(R.id.v_div_line) View vDivLine;

        public ViewHolderSong(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void onMoreClick(Song song, View v) {
            if (listener != null) {
                listener.onMoreClick(song, getAdapterPosition());
            }
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            final Song song = (Song) items.get(position);
            highlightKeyword(tvItemSongTitle);
            try {
                SongsAdapter.bindSongInfo(context, song, tvItemSongTitle, tvItemSongArtist,
                        tvItemSongDuration, ivItemSongAvatar);
            } catch (Exception e) {
            }
            if (PreferenceHelper.hideDivLineEnabled) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }
            // The current song is matched by its data field; a match gets the accent color,
            // anything else the main text color, so a recycled row never keeps an old highlight.
            // This runs after bindSongInfo, so it is the title color left on the row.
            if (MusicPlayer.getCurrentSong().getData().equals(song.getData())) {
                tvItemSongTitle.setTextColor((ContextCompat.getColor(context, MusicUtils.getThemeResId(context, R.attr.home_accent_color))));
            } else {
                tvItemSongTitle.setTextColor(ContextCompat.getColor(context, MusicUtils.getThemeResId(context, R.attr.home_text_main_color)));
            }
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(song);
                    }
                }
            });
            tvItemSongTitle.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(song);
                    }
                }
            });
            ivMoreMenu.setOnClickListener(v -> onMoreClick(song, v));
        }
    }

    /**
     * Artist result row; ivItemType may be null when the layout has no type icon and is passed to
     * bindArtist as is.
     */
    public class ViewHolderArtist extends BaseViewHolder {

        @BindView(R.id.iv_item_album_art) ImageView ivItemArtistArt;
        @BindView(R.id.iv_item_type) @Nullable AppCompatImageView ivItemType;
        @BindView(R.id.tv_item_album_name) AutoLinkTextView tvItemArtistName;
        @BindView(R.id.tv_item_album_info) TextView tvItemArtistInfo;
        @BindView(R.id.iv_album_more) AppCompatImageButton ibItemArtistMore;
        @BindView(R.id.v_div_line) View vDivLine;

        public ViewHolderArtist(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void onMoreClick(Artist artist, View v) {
            if (listener != null) {
                listener.onMoreClick(artist, getAdapterPosition());
            }
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            final Artist artist = (Artist) items.get(position);
            highlightKeyword(tvItemArtistName);
            try {
                // Exceptions from bindArtist are swallowed so the row still gets its divider state
                // and listeners.
                ArtistAdapter.bindArtist(context, artist, tvItemArtistName, tvItemArtistInfo, ivItemArtistArt, ivItemType);
            } catch (Exception e) {
            }
            if (PreferenceHelper.hideDivLineEnabled) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }
            tvItemArtistName.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(artist);
                    }
                }
            });
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(artist);
                    }
                }
            });
            ibItemArtistMore.setOnClickListener(v -> onMoreClick(artist, v));
        }
    }

    /**
     * Genre result row, bound through GenreAdapter with the same optional type icon as the artist
     * row.
     */
    public class ViewHolderGenre extends BaseViewHolder {

        @BindView(R.id.iv_item_album_art) ImageView ivItemArt;
        @BindView(R.id.iv_item_type) @Nullable AppCompatImageView ivItemType;
        @BindView(R.id.tv_item_album_name) AutoLinkTextView tvItemName;
        @BindView(R.id.tv_item_album_info) TextView tvItemInfo;
        @BindView(R.id.iv_album_more) ImageButton ibItemMore;
        @BindView(R.id.v_div_line) View vDivLine;

        public ViewHolderGenre(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Unlike the other rows, this reports the position captured when the row was bound, not
         * getAdapterPosition at click time.
         */
        private void onMoreClick(Genre genre, int position, View v) {
            if (listener != null) {
                listener.onMoreClick(genre, position);
            }
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            final Genre genre = (Genre) items.get(position);
            highlightKeyword(tvItemName);
            try {
                GenreAdapter.bindGenre(context, genre, tvItemName, tvItemInfo, ivItemArt, ivItemType);
            } catch (Exception e) {
            }
            if (PreferenceHelper.hideDivLineEnabled) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }
            tvItemName.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(genre);
                    }
                }
            });
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(genre);
                    }
                }
            });
            ibItemMore.setOnClickListener(v -> onMoreClick(genre, position, v));
        }
    }

    /**
     * Playlist result row bound through ItemPlaylistAdapter; here the divider is set before the
     * bind call, and a failure in that call is swallowed.
     */
    public class ViewHolderPlaylist extends BaseViewHolder {

        @BindView(R.id.iv_item_album_art) ImageView ivItemPlaylistArt;
        @BindView(R.id.iv_item_type) AppCompatImageView ivItemType;
        @BindView(R.id.tv_item_album_name) AutoLinkTextView tvItemPlaylistName;
        @BindView(R.id.tv_item_album_info) TextView tvItemPlaylistInfo;
        @BindView(R.id.iv_album_more) AppCompatImageButton ibItemPlaylistMore;
        @BindView(R.id.v_div_line) View vDivLine;

        public ViewHolderPlaylist(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void onMoreClick(Playlist playlist, View v) {
            if (listener != null) {
                listener.onMoreClick(playlist, getAdapterPosition());
            }
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            final Playlist playlist = (Playlist) items.get(position);
            highlightKeyword(tvItemPlaylistName);
            if (PreferenceHelper.hideDivLineEnabled) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }
            try {
                ItemPlaylistAdapter.bindPlaylistItem(context, playlist, tvItemPlaylistName, tvItemPlaylistInfo,
                        ivItemPlaylistArt, ivItemType);
            } catch (Exception e) {
            }
            tvItemPlaylistName.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(playlist);
                    }
                }
            });
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(playlist);
                    }
                }
            });
            ibItemPlaylistMore.setOnClickListener(v -> onMoreClick(playlist, v));
        }
    }

    /**
     * Audiobook result row, laid out like a song row and bound from the book's song.
     */
    public class ViewHolderAudioBook extends BaseViewHolder {

        @BindView(R.id.iv_item_song_avatar) ImageView ivItemSongAvatar;
        @BindView(R.id.playProgress) ProgressBar playProgress;
        @BindView(R.id.tv_item_song_title) AutoLinkTextView tvItemSongTitle;
        @BindView(R.id.tv_item_song_artist) TextView tvItemSongArtist;
        @BindView(R.id.ib_item_song_more) ImageButton ibItemSongMore;
        @BindView(R.id.tv_item_song_duration) TextView tvItemSongDuration;
        @BindView(R.id.bestplayer_iv_item_drag) ImageView ivDrag;
        @BindView(io.paperdb.R.id.checkbox) CheckBox checkbox;
        @BindView(R.id.v_div_line) View vDivLine;

        public ViewHolderAudioBook(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // These three views are hidden once here and nothing in this class shows them again,
            // so recycled rows keep them hidden.
            checkbox.setVisibility(View.GONE);
            ivDrag.setVisibility(View.GONE);
            playProgress.setVisibility(View.GONE);
        }

        private void onMoreClick(AudioBook book, View v) {
            if (listener != null) {
                listener.onMoreClick(book, getAdapterPosition());
            }
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            final AudioBook audioBook = (AudioBook) items.get(position);
            // The wrapped song drives the text and the now-playing color, while clicks deliver the
            // AudioBook itself to the listener.
            final Song song = audioBook.getSong();
            highlightKeyword(tvItemSongTitle);
            try {
                SongsAdapter.bindSongInfo(context, song, tvItemSongTitle, tvItemSongArtist,
                        tvItemSongDuration, ivItemSongAvatar);
            } catch (Exception e) {
            }
            if (PreferenceHelper.hideDivLineEnabled) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }
            // Same now-playing check as the song row: equal data means accent color, otherwise
            // main text color.
            if (MusicPlayer.getCurrentSong().getData().equals(song.getData())) {
                tvItemSongTitle.setTextColor((ContextCompat.getColor(context,
                        MusicUtils.getThemeResId(context, R.attr.home_accent_color))));
            } else {
                tvItemSongTitle.setTextColor(ContextCompat.getColor(context,
                        MusicUtils.getThemeResId(context, R.attr.home_text_main_color)));
            }
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(audioBook);
                    }
                }
            });
            tvItemSongTitle.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(audioBook);
                    }
                }
            });
            ibItemSongMore.setOnClickListener(v -> onMoreClick(audioBook, v));
        }
    }

    /**
     * Folder result row; its click behavior depends on folder mode.
     */
    public class ViewHolderFolder extends BaseViewHolder {

        @BindView(R.id.iv_item_folder_avatar) ImageView ivItemFolderAvatar;
        @BindView(R.id.tv_item_folder_title) AutoLinkTextView tvItemFolderTitle;
        @BindView(R.id.tv_item_folder_size) TextView tvCount;
        @BindView(R.id.ib_item_folder_more) ImageButton ibItemFolderMore;
        @BindView(R.id.ib_item_add) ImageButton ibItemAdd;
        @BindView(R.id.v_div_line) View vDivLine;

        @BindView(R.id.rl_folder_content) ViewGroup contentFolder;
        @BindView(R.id.container_folder) ViewGroup containerFolder;

        public ViewHolderFolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ibItemAdd.setVisibility(View.GONE);
            ibItemFolderMore.setVisibility(View.VISIBLE);
        }

        /**
         * In folder mode the more button goes to onFolderMoreClick, otherwise to the general
         * onMoreClick, both with the adapter position at click time.
         */
        private void onMoreClick(Folder folder, View v) {
            if (listener != null) {
                if (folderMode) listener.onFolderMoreClick(folder, getAdapterPosition());
                else listener.onMoreClick(folder, getAdapterPosition());
            }
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            final Folder folder = (Folder) items.get(position);
            highlightKeyword(tvItemFolderTitle);
            try {
                FolderAdapter.bindFolder(context, folder, tvItemFolderTitle, tvCount, ivItemFolderAvatar);
            } catch (Exception e) {
            }
            if (PreferenceHelper.hideDivLineEnabled) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }
            ibItemFolderMore.setOnClickListener(v -> onMoreClick(folder, v));
            // The inner content group is made unclickable and disabled while the outer container
            // is enabled, so the outer container is the view that takes row taps.
            contentFolder.setClickable(false);
            contentFolder.setEnabled(false);
            containerFolder.setClickable(true);
            containerFolder.setEnabled(true);
            // In folder mode the more button shows the add icon and no row or title listeners are
            // set, so the button is the only action; otherwise container and title taps open the
            // folder.
            if (folderMode) {
                ibItemFolderMore.setImageResource(R.drawable.ic_add);
            } else {
                containerFolder.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(folder);
                        }
                    }
                });
                tvItemFolderTitle.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(folder);
                        }
                    }
                });
            }
        }
    }

    /**
     * Show-more row placed after the first five items of a section; tapping it switches that
     * section to show every item.
     */
    public class ExpandViewHolder extends BaseViewHolder {
        TextView label;

        public ExpandViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.textView);
        }

        /**
         * Flips the section's enabled flag and rebuilds at once, so the row list changes before
         * the listener hears of it.
         */
        private void onExpandClick(SearchResults section, View v) {
            section.setEnabled(!section.isEnabled());
            rebuildItems();
            if (listener != null) {
                listener.onShowMoreToggled();
            }
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            // The row's SearchHeaderItem names the section, which is looked up in sectionMap to
            // read and toggle its flag.
            SearchHeaderItem searchHeaderItem = (SearchHeaderItem) items.get(position);
            ItemHeaderType key = searchHeaderItem.getType();
            SearchResults section = sectionMap.get(key);
            // The show-more text appears only while the section is not enabled; an enabled section
            // gets an empty label.
            String hint = !section.isEnabled() ? context.getString(R.string.str_show_more) : "";  //Toggle hint

            SpannableString styledHint = new SpannableString(hint);
            // The whole text is colored and underlined; both spans cover 0 to hint.length().
            styledHint.setSpan(new ForegroundColorSpan(MusicUtils.getThemeColor(context, R.attr.home_accent_color)),
                    0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledHint.setSpan(new UnderlineSpan(), 0, hint.length(), 0);
            label.setText(styledHint);
            itemView.setOnClickListener(v -> onExpandClick(section, v));
        }
    }

    /**
     * Section header row; shows the section title and, under ALL, an arrow that opens or closes
     * the section.
     */
    public class HeaderViewHolder extends BaseViewHolder {
        TextView titleView;
        ImageView arrowView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_item_header);
            arrowView = itemView.findViewById(R.id.img_arrow);
        }

        /**
         * Under ALL this works as an accordion: opening a section first closes and collapses every
         * section, then opens this one; tapping the open section closes it. Outside ALL nothing
         * changes and no rebuild happens.
         */
        private void onHeaderClick(SearchResults searchResults, View v) {
            boolean newLoadingState = false;
            if (searchType == SearchType.ALL) {
                newLoadingState = !searchResults.isLoading();
                if (newLoadingState) {
                    for (Map.Entry<ItemHeaderType, SearchResults> entry : sectionMap.entrySet()) {
                        entry.getValue().setLoading(false);
                        entry.getValue().setEnabled(false);
                    }
                }
                searchResults.setLoading(newLoadingState);
                rebuildItems();
            }
            // The listener receives the new opened state, which is always false outside ALL.
            if (listener != null) {
                listener.onSelectAllChanged(newLoadingState);
            }
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            Object object = items.get(position);
            // Entries that are not ItemHeaderType, such as a null that is not last, are left
            // unbound.
            if (object instanceof ItemHeaderType) {
                // The default title covers the songs section: it reads as videos in the video tab,
                // and the other types below replace it.
                String headerName = context.getString(videoTab ? R.string.tab_videos : R.string.str_tab_song_title);
                if (object == ItemHeaderType.ALBUMS) {
                    headerName = context.getString(R.string.str_tab_album_title);
                } else if (object == ItemHeaderType.ARTISTS) {
                    headerName = context.getString(R.string.str_tab_artist_title);
                } else if (object == ItemHeaderType.GENRES) {
                    headerName = context.getString(R.string.str_tab_genre_title);
                } else if (object == ItemHeaderType.PLAYLISTS) {
                    headerName = context.getString(R.string.str_tab_playlist_title);
                } else if (object == ItemHeaderType.AUDIO_BOOKS) {
                    headerName = context.getString(R.string.str_audio_books_title);
                } else if (object == ItemHeaderType.FOLDERS) {
                    headerName = context.getString(R.string.str_tab_folders_title);
                } else if (object == ItemHeaderType.VIDEOS) {
                    headerName = context.getString(R.string.tab_videos);
                }
                SearchResults searchResults = sectionMap.get(object);
                // The arrow is shown only under ALL, where headers can open and close; it points
                // up while the section is open and down while it is closed.
                if (searchType == SearchType.ALL) {
                    arrowView.setVisibility(View.VISIBLE);
                } else {
                    arrowView.setVisibility(View.GONE);
                }
                if (searchResults.isLoading()) {
                    arrowView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_drop_up));
                } else {
                    arrowView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_drop_down_2));
                }
                titleView.setText(headerName);
                itemView.setOnClickListener(v -> onHeaderClick(searchResults, v));
            }
        }
    }

    /**
     * Footer row shown after all sections; it offers further searches or a media scan, or only a
     * no-result message in folder mode.
     */
    public class SearchMoreViewHolder extends BaseViewHolder {
        TextView notFoundText;
        ViewGroup youtubeContainer;
        ViewGroup onlineContainer;
        ViewGroup scanContainer;

        public SearchMoreViewHolder(View itemView) {
            super(itemView);
            notFoundText = itemView.findViewById(R.id.tv_file_not_found);
            youtubeContainer = itemView.findViewById(R.id.ll_search_youtube);
            onlineContainer = itemView.findViewById(R.id.ll_search_online);
            scanContainer = itemView.findViewById(R.id.ll_scan_music);
        }

        private void onYoutubeClick(View v) {
            if (listener != null) listener.onSearchYoutube();
        }

        private void onOnlineClick(View v) {
            if (listener != null) listener.onSearchOnline();
        }

        private void onScanClick(View view) {
            if (listener != null) listener.onScanMusic();
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            // In folder mode nothing is clickable here; only the message is shown.
            if (folderMode) {   //Current search on folder select mode
                notFoundText.setText(R.string.msg_no_result);   //Show "No Result" message

                youtubeContainer.setVisibility(View.GONE);    //Hide other options
                onlineContainer.setVisibility(View.GONE);
                scanContainer.setVisibility(View.GONE);
            } else {
                youtubeContainer.setOnClickListener(v -> onYoutubeClick(v));
                onlineContainer.setOnClickListener(v -> onOnlineClick(v));
                scanContainer.setOnClickListener(v -> onScanClick(v));
                // The scan option is shown only outside the video tab.
                scanContainer.setVisibility(!videoTab ? View.VISIBLE : View.GONE); //Hide scan music option if search on video tab
            }
        }
    }

    /**
     * Video result row; its click listeners are created once and read the video and position
     * fields that each bind updates.
     */
    public class VideoViewHolder extends BaseViewHolder {
        private final AutoLinkTextView titleView;
        private final TextView durationView;
        private final ImageView avatarView;
        private final ImageView playButton;
        private final ViewGroup contentView;
        private final ViewGroup adsContainer;
        private final ViewGroup dragContainer;
        private final View divider;
        private Video video;
        private int position;

        public VideoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_video_title);
            durationView = itemView.findViewById(R.id.tv_video_duration);
            avatarView = itemView.findViewById(R.id.iv_video_avatar);
            playButton = itemView.findViewById(R.id.iv_play);
            ImageButton moreButton = itemView.findViewById(R.id.ib_item_video_more);
            contentView = itemView.findViewById(R.id.rl_content_view);
            adsContainer = itemView.findViewById(R.id.item_ads_container);
            divider = itemView.findViewById(R.id.v_div_line);
            dragContainer = itemView.findViewById(R.id.ll_drag_item);

            // One listener serves both the title and the whole row, reporting the adapter position
            // at click time.
            DebouncedClickListener clickListener = new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) listener.onVideoClick(video, getAdapterPosition());
                }
            };

            titleView.setOnClickListener(clickListener);
            itemView.setOnClickListener(clickListener);

            moreButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The more button reports the position stored at the last bind, not
                    // getAdapterPosition.
                    if (listener != null) listener.onMoreClick(video, position);
                }
            });
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            Video video = (Video) items.get(position);
            // A null entry leaves the row and its stored fields as they were.
            if (video != null) {
                this.video = video;
                this.position = position;

                highlightKeyword(titleView);
                //hide ads
                if (adsContainer != null) {
                    adsContainer.setVisibility(View.GONE);
                }
                contentView.setVisibility(View.VISIBLE);
                titleView.setText(video.getDisplayName());
                //hide drag container
                if (dragContainer != null) {
                    dragContainer.setVisibility(View.GONE);
                }
                durationView.setText(MusicUtils.formatDuration(video.getDuration()));
                // The play icon is shown only when the video has a non-empty resolution string.
                playButton.setVisibility(video.getResolution().isEmpty() ? View.GONE : View.VISIBLE);
                // Glide loads the preview from the video's data path, shows the default video
                // background until it arrives, and center-crops it into the avatar.
                com.bumptech.glide.Glide.with(avatarView.getContext())
                        .load(video.getData())
                        .placeholder(R.drawable.bg_video_default)
                        .centerCrop()
                        .into(avatarView);

                // Video rows read the divider preference through getOnOffHideDivLine(context),
                // while the music rows read the static hideDivLineEnabled flag.
                if (PreferenceHelper.getOnOffHideDivLine(context)) {
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                } else {
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }

                }
            }

        }
    }

    /**
     * Video folder result row; like the video row, its listeners are built once and read fields
     * refreshed on each bind.
     */
    public class VideoFolderViewHolder extends BaseViewHolder {
        private final AutoLinkTextView titleView;
        private final TextView countView;
        private final ViewGroup contentView;
        private final ViewGroup adsContainer;
        private final View divider;
        private VideoFolder folder;
        private int position;

        public VideoFolderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_folder_title);
            countView = itemView.findViewById(R.id.tv_folder_count);
            ImageButton moreButton = itemView.findViewById(R.id.ib_item_folder_more);
            contentView = itemView.findViewById(R.id.rl_content_view);
            adsContainer = itemView.findViewById(R.id.item_ads_container);
            divider = itemView.findViewById(R.id.v_div_line);

            DebouncedClickListener clickListener = new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) listener.onItemClick(folder);
                }
            };

            titleView.setOnClickListener(clickListener);
            itemView.setOnClickListener(clickListener);

            moreButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) listener.onMoreClick(folder, position);
                }
            });
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            VideoFolder folder = (VideoFolder) items.get(position);
            if (folder != null) {
                this.folder = folder;
                this.position = position;

                highlightKeyword(titleView);
                //hide ads
                if (adsContainer != null) {
                    adsContainer.setVisibility(View.GONE);
                }
                contentView.setVisibility(View.VISIBLE);
                titleView.setText(folder.getName());
                // The count is written as number, space, label, using the plural label only above
                // one: a count of 3 gives 3 followed by the videos string, while 1 or 0 uses the
                // single video string.
                countView.setText(String.format(Locale.getDefault(), "%d %s",
                        folder.getCount(), folder.getCount() > 1 ?
                                countView.getContext().getString(R.string.videos) : countView.getContext().getString(R.string.video)));

                if (PreferenceHelper.getOnOffHideDivLine(context)) {
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                } else {
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    }

    /**
     * Video playlist result row; shows a fixed playlist icon and the number of videos.
     */
    public class VideoPlaylistViewHolder extends BaseViewHolder {
        private final ImageView avatarView;
        private final AutoLinkTextView titleView;
        private final TextView countView;
        private final ViewGroup contentView;
        private final ViewGroup adsContainer;
        private final View divider;
        private VideoPlaylist playlist;
        private int position;

        public VideoPlaylistViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_playlist_avatar);
            titleView = itemView.findViewById(R.id.tv_playlist_title);
            countView = itemView.findViewById(R.id.tv_playlist_count);
            ImageButton moreButton = itemView.findViewById(R.id.ib_item_playlist_more);
            contentView = itemView.findViewById(R.id.rl_content_view);
            adsContainer = itemView.findViewById(R.id.item_ads_container);
            divider = itemView.findViewById(R.id.v_div_line);

            DebouncedClickListener clickListener = new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) listener.onItemClick(playlist);
                }
            };

            titleView.setOnClickListener(clickListener);

            itemView.setOnClickListener(clickListener);

            moreButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) listener.onMoreClick(playlist, position);
                }
            });
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            VideoPlaylist videoPlaylist = (VideoPlaylist) items.get(position);
            if (videoPlaylist != null) {
                highlightKeyword(titleView);
                this.playlist = videoPlaylist;
                this.position = position;

                contentView.setVisibility(View.VISIBLE);
                if (adsContainer != null) {
                    // Any views held in the ad container are removed before it is hidden, so a
                    // recycled row shows none.
                    adsContainer.removeAllViews();
                    adsContainer.setVisibility(View.GONE);
                }
                titleView.setText(videoPlaylist.getDisplayName());
                // A null video count is shown as 0, which takes the singular label.
                int videoCount = videoPlaylist.getVideoCount() != null ? videoPlaylist.getVideoCount() : 0;
                countView.setText(String.format(Locale.getDefault(), "%d %s",
                        videoCount,
                        videoCount > 1 ? countView.getContext().getString(R.string.videos) : countView.getContext().getString(R.string.video)));

                avatarView.setImageResource(R.drawable.ic_video_playlist);

                if (PreferenceHelper.getOnOffHideDivLine(context)) {
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                } else {
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Callbacks through which the adapter hands every user action to its host; each call happens
     * only if a listener was given to the constructor.
     */
    public interface OnSearchActionListener {
        void onItemClick(Object item);

        void onMoreClick(Object object, int position);

        void onVideoClick(Object object, int position);

        void onFolderMoreClick(Object folder, int position);

        void onSelectAllChanged(boolean selectAll);

        void onShowMoreToggled();

        void onSearchYoutube();

        void onSearchOnline();

        void onScanMusic();
    }
}
