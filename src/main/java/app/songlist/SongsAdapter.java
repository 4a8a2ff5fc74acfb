/*
 * RecyclerView adapter for a song list that can interleave native ad rows, show checkboxes for
 * multi-select and reorder rows by drag. With ads on, adapter positions that are multiples of
 * adInterval + 1 are ad slots, and every other position maps back to a song index through
 * getSongIndex. getItemCount, getPositionForSection and each row's bind all rely on that same
 * mapping. Row taps, long presses and checkbox changes go to the SongItemListener, which may be
 * null for a read-only list.
 */
package app.songlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.auto.link.textview.AutoLinkTextView;
import com.blankj.utilcode.util.ConvertUtils;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.ads.models.NativeAdType;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.AsyncFragment;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.file.FileUtils;
import logging.DebugLog2;
import analytics.AdsRemoteConfig;
import app.adapter.IndexedAdapter;

import java.util.ArrayList;
import java.util.List;

public class SongsAdapter extends IndexedAdapter implements ItemMoveCallback.ItemMoveListener {
    private final Context context;
    /**
     * The caller's own list is kept, not a copy, so replaceSongs, removeSong and drag moves change
     * it for the caller too.
     */
    private final List<Song> songs;
    private final SongItemListener listener;
    private boolean checkable;
    private ItemTouchHelper dragHelper;
    private boolean dragEnabled = false;
    public boolean showFileName = false;
    private long tagId = 0;
    private boolean showAlbumName = false;
    /**
     * Running total of checked rows across the whole adapter, raised and lowered by each row's
     * checkbox callback and sent to the listener; replacing the songs does not reset it.
     */
    private int checkedCount = 0;
    AsyncFragment adsCallback;
    private boolean adsEnabled = false;
    /**
     * Songs between ad slots, read from remote config at construction and read again whenever ads
     * are switched on.
     */
    private int adInterval = AdsRemoteConfig.getInstance().getRemoteCountLimit();
    private final List<String> sectionTitles = new ArrayList<>();

    public SongsAdapter(Context context, List<Song> songs, SongItemListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    /**
     * Clears and refills the list in place; passing the adapter's own list would leave it empty,
     * because it is cleared before being copied back.
     */
    public void replaceSongs(List<Song> newSongs) {
        songs.clear();
        songs.addAll(newSongs);
        notifyDataSetChanged();
    }


    @Override
    public List<String> getSectionTitles() {
        // Returns the live list, so edits made through it do not trigger updateSectionSpacing.
        return sectionTitles;
    }


    @Override
    public void onItemMoved(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Moves the song by removing it and inserting it at the target position, then calls the
        // listener's onSelectionChanged.
        int fromPos = source.getAdapterPosition();
        int toPos = target.getAdapterPosition();
        Song movedSong = songs.remove(fromPos);
        songs.add(toPos, movedSong);
        notifyItemMoved(fromPos, toPos);
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    @Override
    public void onItemSwiped(int pos) {
    }

    @Override
    public void onDragFinished(int fromPosition, int toPosition) {
        // Completion of a drag is passed to ItemTouchUtils with the start and end positions.
        ItemTouchUtils.notifyDragFinished(this, fromPosition, toPosition);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (adsEnabled && songs.size() > 0) {
            //If ad exist return bindingAdapterPosition when ad is displayed
            int basePosition = super.getPositionForSection(sectionIndex);
            // Shifts the base class's song-based position by the ad slots before it: song index i
            // sits at i + i / adInterval + 1. With adInterval 4, a section starting at song 6 maps
            // to 6 + 1 + 1 = 8, and getSongIndex(8) gives back 6. Section 0 is returned unshifted.
            return adsEnabled && sectionIndex > 0 ? basePosition + (basePosition / adInterval + 1) : basePosition;
        }
        return super.getPositionForSection(sectionIndex);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The holder decides from the position whether this row shows an ad or a song.
        holder.setBoundPosition(position);
    }

    /**
     * One layout serves both kinds of row: songContainer is hidden for ad rows, and adsContainer
     * is emptied and hidden for song rows.
     */
    public class SongViewHolder extends BaseViewHolder {
        ViewGroup itemContainer;
        ViewGroup adsContainer;
        ViewGroup songContainer;
        ImageView avatarView;
        TextView titleView, artistView, durationView;
        ImageButton moreButton;
        CheckBox checkBox;
        ImageView waveView;
        View dividerView;
        ImageView dragView;
        private long lastClickTime = 0L;
        /**
         * Minimum gap between two row taps; a second tap within 400 ms is dropped.
         */
        private final long debounceMs = 400L;

        public SongViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.item_container);
            adsContainer = itemView.findViewById(R.id.item_ads_container);
            //Song
            songContainer = itemView.findViewById(R.id.rl_song);
            avatarView = itemView.findViewById(R.id.iv_item_song_avatar);
            titleView = itemView.findViewById(R.id.tv_item_song_title);
            artistView = itemView.findViewById(R.id.tv_item_song_artist);
            moreButton = itemView.findViewById(R.id.ib_item_song_more);
            durationView = itemView.findViewById(R.id.tv_item_song_duration);
            checkBox = itemView.findViewById(io.paperdb.R.id.checkbox);
            waveView = itemView.findViewById(R.id.iv_wave);
            dividerView = itemView.findViewById(R.id.v_div_line);
            dragView = itemView.findViewById(R.id.iv_item_drag);
            waveView.setColorFilter(ContextCompat.getColor(context, MusicUtils.getThemeResId(context, R.attr.home_accent_color)));
            if (listener == null) {
                //Without a listener the more button is hidden by giving it no width
                moreButton.getLayoutParams().width = 0;
            }
        }

        private void onMoreClick(Song song, View view) {
            if (listener != null) {
                // The clicked view is tagged with tagId before it reaches the listener.
                view.setTag(tagId);
                if (checkable) {
                    listener.onItemMoreClick(view, song, getSongPosition());
                } else {
                    listener.onItemMoreClick(view, song, getSongPosition());
                }
            }
        }

        private void onItemClick(Song song, View view) {
            //Debounce when multi click
            long now = System.currentTimeMillis();
            // lastClickTime belongs to this holder, so the window applies per row view, not across
            // the whole list.
            if (now - lastClickTime < debounceMs) return;
            lastClickTime = now;
            if (listener != null) {
                if (checkable) {
                    listener.onItemClick(song, getSongPosition());
                } else {
                    listener.onItemClick(song, getSongPosition());
                }
            }
        }

        /**
         * Title taps bypass the debounce applied to whole-row taps.
         */
        private void onTitleClick(Song song, View view) {
            if (listener != null) {
                listener.onItemClick(song, getSongPosition());
            }
        }

        private boolean onItemLongClick(Song song, View view) {
            if (listener != null) {
                listener.onItemLongClick(song, getSongPosition());
            }
            //return true to disable click after long click
            return true;
        }

        private boolean onTitleLongClick(Song song, View view) {
            if (listener != null) {
                listener.onItemLongClick(song, getSongPosition());
            }
            //return true to disable click after long click
            return true;
        }

        private boolean onDragTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The drag starts on touch down without waiting for a long press; returning false
                // lets the view still process the event.
                dragHelper.startDrag(this);
            }
            return false;
        }

        private int getSongPosition() {
            // Converts the absolute adapter position to an index in songs; an ad slot yields -1.
            return getSongIndex(getAbsoluteAdapterPosition());
        }

        @Override
        protected void onPositionChanged() {
            // Blanks the row text and reapplies the divider preference and the base class margins.
            titleView.setText("");
            artistView.setText("");
            durationView.setText("");
            if (PreferenceHelper.hideDivLineEnabled) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
            applyMargins(songContainer);
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            // A null song means either an ad slot or a position past the end of the list.
            Song song = getSongByPosition(position);
            //Song ads display with songs
            if (song == null) {
                songContainer.setVisibility(View.GONE);
                Context ctx = itemView.getContext();
                boolean hasDetailFragment = false;
                if (ctx instanceof AbsMainActivity) {
                    hasDetailFragment = ((AbsMainActivity) ctx).hasDetailFragment();
                }
                if (AdsUtils.shouldShowAds(ctx) &&
                        AdsRemoteConfig.getInstance().isShowAdsInList()) {
                    // Precedence groups this as adsCallback == null || (visible && no detail
                    // fragment), so without a callback the ad shows even while a detail fragment
                    // is open.
                    if (adsCallback == null || (adsCallback.isUserVisible()) && !hasDetailFragment) {
                        adsContainer.setVisibility(View.VISIBLE);
                        // Position 0 uses the first-ad call only when a callback is set; without
                        // one the container is made visible but nothing is loaded into it.
                        if (adsCallback != null && position == 0) {
                            AdsModule.getInstance().showFirstNativeAd(itemView.getContext(), adsContainer, NativeAdType.LIST_AUDIO);
                        } else if (position > 0) {
                            DebugLog2.log("showAdsInList, container = " + adsContainer.hashCode());
                            AdsModule.getInstance().showNativeAd(context, adsContainer, NativeAdType.LIST_AUDIO);
                        }
                    }
                }
                return;
            }
            songContainer.setVisibility(View.VISIBLE);
            // A recycled holder may still contain an ad view from an earlier ad binding, so the
            // container is emptied before the song is shown.
            adsContainer.removeAllViews();
            adsContainer.setVisibility(View.GONE);
            bindSongInfo(context, song, titleView, artistView, durationView, avatarView);
            // The second line takes one of three forms: duration plus relative file path, duration
            // plus artist while dragging, or artist (album when showAlbumName is set) with the
            // duration in its own view.
            if (showFileName) {
                String fileName = FileUtils.getRelativePath(context, song, FileUtils.getRootDir(context));
                artistView.setText(String.format("%s %s", MusicUtils.formatDuration(song.getDuration()), fileName));
            } else {
                if (dragEnabled) {
                    artistView.setText(String.format("%s %s", MusicUtils.formatDuration(song.getDuration()), song.getArtistName()));
                } else {
                    artistView.setText(song.getArtistName());
                    if (showAlbumName) {
                        artistView.setText(song.getAlbumName());
                    }
                    durationView.setText(MusicUtils.formatDuration(song.getDuration()));
                }
            }
            if (listener != null) {
                // The playing song is matched by file data, not by cursor id, and its title gets
                // the accent colour; colours are set only when a listener exists.
                if (MusicPlayer.getCurrentSong().getData().equals(song.getData())) {
                    titleView.setTextColor(ContextCompat.getColor(context, MusicUtils.getThemeResId(context, R.attr.home_accent_color)));
                } else {
                    titleView.setTextColor(ContextCompat.getColor(context, MusicUtils.getThemeResId(context, R.attr.home_text_main_color)));
                }
            }
            //Listener
            moreButton.setOnClickListener(v -> onMoreClick(song, v));
            // Handlers are set again on each bind because they capture this row's song.
            itemView.setOnClickListener(v -> onItemClick(song, v));
            titleView.setOnClickListener(v -> onTitleClick(song, v));
            itemView.setOnLongClickListener(v -> onItemLongClick(song, v));
            titleView.setOnLongClickListener(v -> onTitleLongClick(song, v));
            if (dragEnabled) {
                // With dragging on, the duration view is hidden, since the duration is already in
                // the artist line.
                durationView.setVisibility(View.GONE);
                dragView.setVisibility(View.VISIBLE);
                dragView.setOnTouchListener((v, event) -> onDragTouch(v, event));
            } else {
                durationView.setVisibility(View.VISIBLE);
                dragView.setVisibility(View.GONE);
            }
            if (listener != null) {
                if (checkable) {
                    moreButton.setVisibility(View.GONE);
                    checkBox.setVisibility(View.VISIBLE);
                    //Detach the listener so restoring the checked state does not count as a user change
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(song.isCheckBoxSelected);
                    checkBox.setOnCheckedChangeListener(
                            new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Ignores callbacks for a state the song already has, so
                                    // checkedCount moves only on real changes.
                                    if (song.isCheckBoxSelected == isChecked) return;
                                    song.isCheckBoxSelected = isChecked;
                                    if (isChecked) {
                                        // Because the count is shared by all rows, the listener
                                        // gets the list-wide total: checking two rows and then
                                        // unchecking one reports 1, 2, then 1.
                                        checkedCount++;
                                        if (listener != null) {
                                            listener.onSelectionCountChanged(checkedCount);
                                        }
                                    } else {
                                        checkedCount--;
                                        if (listener != null) {
                                            listener.onSelectionCountChanged(checkedCount);
                                        }
                                    }
                                }
                            });
                } else {
                    moreButton.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A list without a listener inflates the no-press layout.
        View itemView = LayoutInflater.from(context).inflate(listener == null ? R.layout.item_song_no_press :
                R.layout.item_song, parent, false);
        return new SongViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        int count = songs.size();
        // One leading ad slot plus one for every adInterval songs: 10 songs with adInterval 4 give
        // 10 + 2 + 1 = 13 rows, with ads at positions 0, 5 and 10.
        return adsEnabled ? count + (count / adInterval + 1) : count;
    }

    public void setAdsEnabled(boolean enabled) {
        this.adsEnabled = enabled;
        if (enabled) adInterval = AdsRemoteConfig.getInstance().getRemoteCountLimit();
    }

    private int getSongIndex(int adapterPosition) {
        // Positions divisible by adInterval + 1 are ad slots and return -1; any other position
        // subtracts the ad slots at or before it. With adInterval 4, position 8 gives 8 - 1 - 1 =
        // 6 and position 12 gives 12 - 2 - 1 = 9.
        return adsEnabled ? (adapterPosition % (adInterval + 1) == 0 ? -1 : adapterPosition - adapterPosition / (adInterval + 1) - 1) : adapterPosition;
    }

    private Song getSongByPosition(int position) {
        int songIndex = getSongIndex(position);
        // Out-of-range indexes, including -1 for ads, return null, and binding treats null as an
        // ad row.
        if (songIndex >= 0 && songIndex < songs.size())
            return songs.get(songIndex);
        return null;
    }

    public void removeSong(int position) {
        // position is a song index. With ads on, every later row shifts between ad and song slots,
        // so the whole list is refreshed; with ads off, the index equals the adapter position.
        if (songs != null && position >= 0 && position < songs.size()) {
            songs.remove(position);
            if (adsEnabled) {
                notifyDataSetChanged();
            } else {
                notifyItemRemoved(position);
            }
        }
    }

    public void setAdsCallback(AsyncFragment callback) {
        this.adsCallback = callback;
    }

    /**
     * Copies the titles so the caller may change its list afterwards; null clears them. Spacing is
     * recomputed on every call.
     */
    public void setSectionTitles(List<String> titles) {
        sectionTitles.clear();
        if (titles != null) {
            sectionTitles.addAll(titles);
        }
        updateSectionSpacing(sectionTitles);
    }

    public void updateSectionSpacing(List<String> sectionTitles) {
        // The first margin is 4 dp in both cases; the second is 8 dp only when there are section
        // titles, otherwise 0.
        if (sectionTitles.isEmpty()) {
            setMargins(ConvertUtils.dp2px(4), 0);
        } else {
            setMargins(ConvertUtils.dp2px(4), ConvertUtils.dp2px(8));
        }
    }

    /**
     * Needs no adapter instance. If setting the title throws and the view is an AutoLinkTextView,
     * its custom patterns are cleared and the title is set again; any further failure is only
     * printed.
     */
    public static void bindSongInfo(Context context, Song song, TextView titleView, TextView artistView, TextView durationView, ImageView avatarView) {
        MusicUtils.loadSongCoverSimple(context, song, avatarView);
        try {
            titleView.setText(song.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (titleView instanceof AutoLinkTextView) {
                    AutoLinkTextView autoLinkTextView = (AutoLinkTextView) titleView;
                    autoLinkTextView.clearCustomRegex();
                    autoLinkTextView.setText(song.getTitle());
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        artistView.setText(song.getArtistName());
        durationView.setText(MusicUtils.formatDuration(song.getDuration()));
    }

}
