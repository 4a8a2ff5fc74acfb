/*
 * Shows one audiobook track as a list row with its cover, title, artist, a duration or time-left
 * label and a progress bar of the listening position. The row has a play mode and a manage mode,
 * where a checkbox and a drag handle replace the more button and the progress bar. bindData fills
 * the row from the item's Song and takes the progress from the saved AudioBook seek position. The
 * row whose song matches MusicPlayer's current song registers itself with the shared AudioBookView
 * through bindBookHolder. syncPlaybackProgress then reposts itself on a main-thread Handler every
 * 500 ms while that song plays, and rows that lose the registration fall back to their saved
 * position.
 */
package com.obralix.music.ui.audiobook.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.auto.link.textview.AutoLinkMode;
import com.auto.link.textview.AutoLinkTextView;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.utils.CheckableNode;
import com.obralix.music.utils.MusicUtils;

import audiobook.AudioBookCache;

import app.audiobook.AudioBookView;

import adapter.BaseViewHolder;

import analytics.FirebaseEvents;

import app.songlist.SongItemListener;

/**
 * Also acts as the CheckableNode listener of its item, so check changes made elsewhere reach the
 * checkbox.
 */
public class BookVH extends BaseViewHolder<AudioBookAdapter2.SongItem> implements CheckableNode.Listener {

    @BindView(R.id.iv_item_song_avatar)
    ImageView ivItemSongAvatar;
    @BindView(R.id.playProgress)
    ProgressBar playProgress;
    @BindView(R.id.tv_item_song_title)
    AutoLinkTextView tvItemSongTitle;
    @BindView(R.id.tv_item_song_artist)
    AutoLinkTextView tvItemSongArtist;
    @BindView(R.id.ib_item_song_more)
    ImageButton ibItemSongMore;
    @BindView(R.id.tv_item_song_duration)
    TextView tvItemSongDuration;
    @BindView(R.id.bestplayer_iv_item_drag)
    ImageView ivDrag;
    @BindView(io.paperdb.R.id.checkbox)
    CheckBox checkbox;
    /**
     * These two views are looked up by hand in the constructor rather than bound, and dividerLine
     * is null-checked before use because the layout may lack it.
     */
    ViewGroup itemContainer;
    View dividerLine;

    Context context;
    private int position;
    private Song song;
    private SongItemListener listener;
    /**
     * Fixed at construction and read on every bind, click and progress sync, so a holder never
     * switches modes.
     */
    boolean manageMode;
    private ItemTouchHelper itemTouchHelper;
    ConstraintLayout.LayoutParams durationLayoutParams;
    /**
     * Must be set before bindData, because applyAutoLink reads it at the start of the bind. An
     * empty keyword turns highlighting off.
     */
    private String keyword = "";
    AudioBookAdapter2.SongItem item = null;
    /**
     * Shared by all rows and holds at most one registered BookVH, the row that drives the live
     * progress loop.
     */
    final AudioBookView holderTracker;

    /**
     * Created lazily and then reused, so that removeCallbacks in cancelProgressUpdates can find
     * and remove the pending post.
     */
    private Runnable progressRunnable = null;

    private Handler handler = new Handler(Looper.getMainLooper());
    private final long seekDelayMs = 300L;
    private long lastSeekPos = 0;

    public BookVH(ViewGroup parent, SongItemListener listener, AudioBookView holderTracker, ItemTouchHelper itemTouchHelper, boolean manageMode) {
        super(R.layout.vh_book, parent);
        itemContainer = itemView.findViewById(R.id.item_container);
        dividerLine = itemView.findViewById(R.id.v_div_line);
        context = itemView.getContext();
        this.holderTracker = holderTracker;
        this.itemTouchHelper = itemTouchHelper;
        // Binds the annotated fields, so no annotated view may be used before this call.
        ButterKnife.bind(this, rootView);
        this.manageMode = manageMode;
        this.listener = listener;
        // With no listener the more button gets zero width, so it takes no layout space and clicks
        // do nothing.
        if (listener == null) {
            ibItemSongMore.getLayoutParams().width = 0;
        }
    }

    /**
     * Tells the listener first, then moves the registration to this row if needed. The old holder
     * is re-synced so that it sees it is no longer registered, cancels its loop and shows its
     * saved position; this row then starts its own loop.
     */
    private void playSong(int position) {
        if (listener != null) {
            listener.onItemClick(song, getBoundPosition());

            //remember current holder
            BookVH oldHolder = holderTracker.getBookHolder();
            if (oldHolder != this) {
                holderTracker.bindBookHolder(this);
                if (oldHolder != null) {
                    oldHolder.syncPlaybackProgress();
                }
                //update new currentHolder
                this.syncPlaybackProgress();
                tvItemSongTitle.setTextColor(MusicUtils.getThemeColor(context, R.attr.home_accent_color));
            }
        }
    }

    /**
     * Starts an ItemTouchHelper drag on touch-down and returns false, so the event is not
     * consumed.
     */
    private boolean onDragTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            itemTouchHelper.startDrag(this);
        }
        return false;
    }

    private void onMoreClick(int position, View v) {
        if (listener != null) {
            listener.onItemMoreClick(v, song, position);
        }
    }

    private void onItemClick(int position, View view) {
        if (manageMode) {
            toggleChecked();
        } else {
            playSong(position);
        }
    }

    private void updateProgress(long progress) {
        if (playProgress != null) {
            playProgress.setProgress((int) progress);
        }
    }

    /**
     * Runs when a row stops being the registered holder and shows its saved state. A seek position
     * within 200 of the end counts as unstarted: with duration 60000 and seekPos 59900, 59900 >
     * 59800, so progress stays 0 and the full duration is shown as time left.
     */
    private void showProgress() {
        tvItemSongTitle.setTextColor(MusicUtils.getThemeColor(context, R.attr.home_text_main_color));
        AudioBook audioBook = AudioBookCache.getInstance().getAudioBook(song.getCursorId());
        if (playProgress != null && !manageMode) {
            long progress = 0L;
            if (audioBook != null && audioBook.getSeekPos() <= song.getDuration() - 200) {
                progress = audioBook.getSeekPos();
            }
            long finalProgress = progress;
            // The bar update is posted to the view's queue, while the label text is set at once.
            playProgress.post(() -> updateProgress(finalProgress));
            tvItemSongDuration.setText(MusicUtils.formatDuration(song.duration - progress) + " " + context.getString(R.string.str_time_left));
        }
    }

    private void setProgressNow(long progress) {
        playProgress.setProgress((int) progress);
    }

    private void resetProgress() {
        playProgress.setProgress(0);
    }

    /**
     * Only resets a row whose bar reached its max, that is, a finished track, back to 0 with the
     * full duration as time left; partly played rows keep their bar.
     */
    private void resetTitleProgress() {
        if (tvItemSongTitle != null) {
            tvItemSongTitle.setTextColor(MusicUtils.getThemeColor(context, R.attr.home_text_main_color));
        }
        if (playProgress.getProgress() == playProgress.getMax()) {
            playProgress.post(this::resetProgress);
            tvItemSongDuration.setText(MusicUtils.formatDuration(song.duration) + " " + context.getString(R.string.str_time_left));
        }
    }

    /**
     * Highlights the keyword in a text view as a custom auto-link regex. Regex metacharacters are
     * escaped so the keyword matches literally, e.g. "a+b" becomes "a\+b". Any failure clears the
     * regex, leaving the text plain.
     */
    private void applyAutoLink(AutoLinkTextView autoLinkTextView) {
        try {
            if (!TextUtils.isEmpty(keyword)) {
                autoLinkTextView.setText(null);
                String searchKeyword = keyword.replaceAll("[\\[\\]{})(|+?^$\\\\.*]", "\\\\$0");
                autoLinkTextView.setAutoLinkModes(AutoLinkMode.MODE_CUSTOM);
                autoLinkTextView.clearCustomRegex();
                autoLinkTextView.setCustomRegexMinLength(1);
                autoLinkTextView.setCustomModeColor(MusicUtils.getThemeColor(context, R.attr.home_accent_color));
                autoLinkTextView.setCustomRegex(searchKeyword);
            } else {
                autoLinkTextView.clearCustomRegex();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            autoLinkTextView.clearCustomRegex();
        }
    }

    /**
     * Taps on the title, the artist or the optional mask are forwarded to the root view's click
     * listener, so they act like a tap on the row.
     */
    @OnClick({R.id.tv_item_song_title, R.id.fakeMask, R.id.tv_item_song_artist})
    @Optional
    void clickTitle() {
        rootView.callOnClick();
    }

    /**
     * Flips the item's state, cascades it to child nodes through setCheckedRecursive and logs an
     * analytics event for each toggle.
     */
    void toggleChecked() {
        boolean isChecked = !item.isChecked();
        checkbox.setChecked(isChecked);
        item.setCheckedRecursive(isChecked);
        FirebaseEvents.logEvent("audio_book_manage", isChecked ? "item_checked" : "item_unchecked", "");
    }

    /**
     * Called on every bind, so all visibility, bias, color and listener choices are reset here for
     * reused holders.
     */
    public void bindData(AudioBookAdapter2.SongItem item, int position) {
        // Highlighting is configured before the title and artist text are set further down.
        applyAutoLink(tvItemSongTitle);
        applyAutoLink(tvItemSongArtist);
        this.item = item;
        item.setListener(this);
        song = this.item.getValue();
        this.position = position;

        // get the audiobook from cache, using by key
        AudioBook audioBook = holderTracker.getAudioBook(song.getCursorId());

        // Set data to view
        String path = song.data;

        // Vertical bias 0.5 centres the duration label when the bar is hidden; 1 moves it to the
        // bottom next to the visible bar. The params are cached for syncPlaybackProgress too.
        durationLayoutParams = (ConstraintLayout.LayoutParams) tvItemSongDuration.getLayoutParams();

        MusicUtils.loadSongAvatar(context, song, ivItemSongAvatar, R.drawable.ic_book_place_holder);
        tvItemSongTitle.setText(song.title);
        tvItemSongArtist.setText(song.artistName);

        if (dividerLine != null) {
            if (PreferenceHelper.hideDivLineEnabled) {
                dividerLine.setVisibility(View.GONE);
            } else {
                dividerLine.setVisibility(View.VISIBLE);
            }
        }

        if (manageMode) {
            playProgress.setVisibility(View.GONE);
            ibItemSongMore.setVisibility(View.GONE);
            checkbox.setVisibility(View.VISIBLE);
            tvItemSongDuration.setText(MusicUtils.formatDuration(song.duration));
            if (durationLayoutParams != null && durationLayoutParams.verticalBias != 0.5f) {
                durationLayoutParams.verticalBias = 0.5f;
                tvItemSongDuration.setLayoutParams(durationLayoutParams);
            }
            int colorSong = R.attr.home_text_main_color;
            // Even in manage mode, the track the player reports as current keeps the accent title
            // color.
            if (MusicPlayer.getCurrentSong().getCursorId() == song.getCursorId()) {
                colorSong = R.attr.home_accent_color;
            }
            tvItemSongTitle.setTextColor(MusicUtils.getThemeColor(context, colorSong));
        } else {
            // The bar's max is the song duration, so saved seek positions and
            // MusicPlayer.getPosition() map onto it in the same units.
            playProgress.setMax((int) song.duration);

            ibItemSongMore.setVisibility(View.VISIBLE);
            checkbox.setVisibility(View.GONE);

            // init progress bar and duration
            // restore the saved position of the book, near the end counts as not started
            long seekPos = -1;
            // -1 marks "no saved position", which hides the bar below.
            if (audioBook != null && audioBook.getSeekPos() >= 0) {
                seekPos = audioBook.getSeekPos();
            }
            // Example: duration 120000 and seekPos 119900 give 119900 > 119800, so seekPos becomes
            // 0 and the bar shows at the start with full time left. With a duration under 199,
            // even -1 passes this test and becomes 0.
            if (seekPos > song.duration - 200) {
                seekPos = 0;
            }

            // A zero or negative duration forces a progress of 0.
            int progress = (song.duration <= 0) ? 0 : (int) seekPos;

            if (seekPos < 0) {
                playProgress.setVisibility(View.GONE);
                tvItemSongDuration.setText(MusicUtils.formatDuration(song.duration));
                if (durationLayoutParams != null && durationLayoutParams.verticalBias != 0.5f) {
                    durationLayoutParams.verticalBias = 0.5f;
                    tvItemSongDuration.setLayoutParams(durationLayoutParams);
                }
            } else {
                playProgress.setProgress(progress);
                playProgress.setVisibility(View.VISIBLE);
                tvItemSongDuration.setText(MusicUtils.formatDuration(song.duration - seekPos) + " " + context.getString(R.string.str_time_left));
                if (durationLayoutParams != null && durationLayoutParams.verticalBias != 1) {
                    durationLayoutParams.verticalBias = 1;
                    tvItemSongDuration.setLayoutParams(durationLayoutParams);
                }
            }

            // init playing item
            if (MusicPlayer.getCurrentSong().getCursorId() == song.getCursorId()) {
                holderTracker.bindBookHolder(this);
                playProgress.setVisibility(View.VISIBLE);
                playProgress.setProgress(MusicPlayer.getPosition());
                tvItemSongDuration.setText(MusicUtils.formatDuration(song.duration - MusicPlayer.getPosition()) + " " + context.getString(R.string.str_time_left));
                syncPlaybackProgress();
                tvItemSongTitle.setTextColor(MusicUtils.getThemeColor(context, R.attr.home_accent_color));
            } else {
                tvItemSongTitle.setTextColor(MusicUtils.getThemeColor(context, R.attr.home_text_main_color));
            }
        }

        // Listeners are set again on every bind. The lambdas capture the position passed to this
        // bind, not a later adapter position.
        if (manageMode) {
            checkbox.setChecked(this.item.isChecked());
            ivDrag.setOnTouchListener(this::onDragTouch);
        } else {
            ibItemSongMore.setOnClickListener(v -> onMoreClick(position, v));
        }

        rootView.setOnClickListener(v -> onItemClick(position, v));
    }

    /**
     * Clears a registered holder whose song is no longer the player's current one and re-syncs it
     * so it drops its live state. Returns whether this row's song is current; the row registers
     * itself only when it has a listener.
     */
    public boolean checkCurrentSong() {
        BookVH oldHolder = holderTracker.getBookHolder();
        if (oldHolder != null && oldHolder.song.cursorId != MusicPlayer.getCurrentSong().cursorId) {
            holderTracker.bindBookHolder(null);
            //reset view if last currentHolder has Id != newest song Id
            oldHolder.syncPlaybackProgress();
        }
        if (song.cursorId == MusicPlayer.getCurrentSong().cursorId) {
            if (listener != null) {//current item is playing, mark it
                holderTracker.bindBookHolder(this);
                //update newest currentHolder
                this.syncPlaybackProgress();
                tvItemSongTitle.setTextColor(MusicUtils.getThemeColor(context, R.attr.home_accent_color));
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCheckedChanged2(boolean isChecked) {
        checkbox.setChecked(isChecked);
    }

    /**
     * Rebinds the same item at the holder's current adapter position.
     */
    public void rebind() {
        bindData(item, getAbsoluteAdapterPosition());
    }

    void cancelProgressUpdates() {
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Has three paths. If this row is not the registered holder, it shows its saved state and
     * stops its loop. If its song plays in play mode, it updates the bar and reschedules itself.
     * Otherwise, when the song is paused, it shows the saved position, and when another song is
     * current, it resets the finished bar.
     */
    @SuppressLint("SetTextI18n")
    void syncPlaybackProgress() {
        try {
            // A stale loop callback lands here after the registration has moved, and stops itself.
            if (holderTracker.getBookHolder() != this) {
                //is not currentHolder, reset view
                tvItemSongTitle.post(this::showProgress);
                //stop pending progress updates
                cancelProgressUpdates();
                return;
            }
            Song newSong = MusicPlayer.getCurrentSong();
            if (newSong.cursorId == song.cursorId) {
                if (MusicPlayer.isPlayingAudio() && !manageMode) {
                    if (progressRunnable == null) {
                        progressRunnable = this::syncPlaybackProgress;
                    }
                    //init playing item
                    playProgress.setVisibility(View.VISIBLE);
                    // Removing before posting leaves at most one pending callback, so repeated
                    // calls do not stack extra loops.
                    handler.removeCallbacks(progressRunnable);
                    int indexProgress = MusicPlayer.getPosition();
                    playProgress.setProgress(indexProgress);
                    if (durationLayoutParams != null && durationLayoutParams.verticalBias != 1) {
                        durationLayoutParams.verticalBias = 1;
                        tvItemSongDuration.setLayoutParams(durationLayoutParams);
                    }
                    tvItemSongDuration.setText(MusicUtils.formatDuration(newSong.duration - indexProgress) + " " + context.getString(R.string.str_time_left));
                    // The 500 ms repost keeps the loop alive only while playback continues; the
                    // paused and other-song branches cancel it.
                    handler.postDelayed(progressRunnable, 500);
                } else {
                    // get the audiobook from cache, using by key
                    AudioBook audioBook = AudioBookCache.getInstance().getAudioBook(song.getCursorId());
                    long progress = 0L;
                    if (audioBook != null && audioBook.getSeekPos() <= song.getDuration() - 200) {
                        progress = audioBook.getSeekPos();
                    }
                    long finalProgress = progress;
                    // Paused: the same 200-from-the-end rule as showProgress decides between the
                    // saved position and 0.
                    playProgress.post(() -> setProgressNow(finalProgress));
                    tvItemSongDuration.setText(MusicUtils.formatDuration(song.duration - progress) + " " + context.getString(R.string.str_time_left));
                    cancelProgressUpdates();
                }
            } else {
                // The player moved on to another song while this row is still registered.
                tvItemSongTitle.post(this::resetTitleProgress);
                cancelProgressUpdates();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
