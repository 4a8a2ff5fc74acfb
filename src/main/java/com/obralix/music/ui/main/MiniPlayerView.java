/*
 * Compact now-playing bar that mirrors state read from MusicPlayer's static accessors. onCreate
 * inflates and binds the layout. Player callbacks and EventBus events then drive refreshes:
 * refreshVisibility hides the bar when the queue is empty; otherwise it binds the current song and
 * calls refreshAll, which updates the play icon, the artist or sleep-timer label and the next-song
 * text. While audio plays, a Handler reposts a runnable every 500 ms to move the progress bar.
 * Clicks open the player or queue screens, toggle playback or skip, and log analytics events.
 * onDestroy unregisters from EventBus and the host activity and drops pending handler posts.
 */
package com.obralix.music.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ConvertUtils;
import com.github.jivimberg.library.AutoResizeTextView;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.screen_event.audio.MiniPlayerEv;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.PlaybackActivity;
import com.obralix.music.ui.player.ActivityPlayerNew;
import com.obralix.music.ui.player.ActivityPlayingQueue;
import com.obralix.music.utils.DeviceUtils;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.MusicUtils;

import app.events.EventEnvelope;
import app.events.MediaEvent;

import analytics.FirebaseEvents;

import app.ui.lifecycle.BaseLifeCycleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import player.callback.PlayerCallback;

public class MiniPlayerView extends BaseLifeCycleView implements PlayerCallback {

    @BindView(R.id.pb_playing_song)
    ProgressBar pbPlayingSong;
    @BindView(R.id.pb_progressbar)
    ProgressBar pbProgressbar;
    @BindView(R.id.iv_cover_playing_song)
    ImageView ivCoverPlayingSong;
    @BindView(R.id.tv_playing_song_title)
    TextView tvPlayingSongTitle;
    @BindView(R.id.tv_playing_song_author)
    TextView tvPlayingSongAuthor;
    @BindView(R.id.iv_playing_play)
    AppCompatImageView ivPlayingPlay;
    @BindView(R.id.tv_next_song_title)
    AutoResizeTextView tvNextSongTitle;
    @BindView(R.id.tv_next_song_index)
    AutoResizeTextView tvNextSongIndex;
    @BindView(R.id.iv_queue_playing)
    AppCompatImageView ivPlayingQueue;

    /**
     * Set in onCreate from getBaseActivity; if it is null there, nothing is inflated and every
     * bound view stays null, which is why the update methods check their views first.
     */
    private Context hostActivity;

    /**
     * Filled by bindCurrentSong; songDuration is the denominator of every progress percentage, so
     * the bar follows the length of the last bound song.
     */
    private Song currentSong;
    private long songDuration;
    /**
     * Remembered so hideQueueControls can be applied again once views exist (after inflation or
     * reattachment).
     */
    private boolean queueHidden;
    private Handler handler = new Handler();
    public boolean visible = false;
    /**
     * Reentrancy guard for refreshVisibility, which calls back into several update methods.
     */
    private boolean refreshing = false;
    /**
     * Three states: null before the label is first set, true while the sleep timer is shown, false
     * while the artist is shown.
     */
    private Boolean timerDisplayed = null;

    /**
     * Created once and reused so removeCallbacks always targets the same instance.
     */
    private Runnable progressUpdater = null;

    public MiniPlayerView(Context activity) {
        super(activity);
    }

    /**
     * Update the play button
     */
    private void updatePlayButton() {
        // Null until the layout has been inflated and bound.
        if (ivPlayingPlay != null) {
            if (MusicPlayer.isPlayingAudio()) {
                ivPlayingPlay.setImageResource(R.drawable.ic_mini_player_pause);
            } else {
                ivPlayingPlay.setImageResource(R.drawable.ic_mini_player_play);
            }

            // Refresh the progress and keep it updating while playing
            startProgressUpdates();
        }
    }

    private void updateAuthorLabel() {
        if (this.tvPlayingSongAuthor != null) {
            // The timer replaces the artist only while playing and while the end time lies ahead;
            // a paused player, or a timer already past, shows the artist.
            if (MusicPlayer.isPlayingAudio() && MusicPlayer.getSleepTimerEnd() > System.currentTimeMillis()) {
                // When the timer is already shown, return early, so the end time text is written
                // only on the switch into timer mode.
                if (this.timerDisplayed != null && this.timerDisplayed) {
                    return;
                }
                this.timerDisplayed = true;
                this.tvPlayingSongAuthor.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_all_timer, 0, 0, 0);
                this.tvPlayingSongAuthor.setText(DeviceUtils.formatTime(MusicPlayer.getSleepTimerEnd()));
                this.tvPlayingSongAuthor.setGravity(Gravity.CENTER);
            } else {
                Song song = MusicPlayer.getCurrentSong();
                this.tvPlayingSongAuthor.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // EMPTY_SONG is compared by reference and yields a blank label instead of its
                // artist name.
                this.tvPlayingSongAuthor.setText(song != Song.EMPTY_SONG ? song.getArtistName() : "");
                this.timerDisplayed = false;
            }
        }
    }

    private void setupViews() {
        // Set the progress indicator
        pbPlayingSong.setProgress(0);
        // Range 0–100; every later setProgress passes MusicUtils.percentOf of a position and
        // songDuration.
        pbPlayingSong.setMax(100);

        // Lower bound for the auto-shrinking next-song labels, 9sp converted to pixels.
        tvNextSongTitle.setMinTextSize(ConvertUtils.sp2px(9));
        tvNextSongIndex.setMinTextSize(ConvertUtils.sp2px(9));
    }

    private void bindCurrentSong() {
        // refreshVisibility calls this only when the playing queue is non-empty.
        this.currentSong = MusicPlayer.getCurrentSong();
        this.songDuration = currentSong.duration;

        // Undoes the GONE that refreshVisibility sets when the queue is empty.
        setVisibility(View.VISIBLE);
        tvPlayingSongTitle.setText(currentSong.title);
        MusicUtils.loadSongCoverSimple(hostActivity, currentSong, ivCoverPlayingSong);
    }

    private void updateNextSongText() {
        if (tvNextSongTitle != null) {
            Song nextSong = MusicPlayer.getNextSong();
            // A null next song shows the end-of-queue string in parentheses instead of a title.
            String title = nextSong != null ? (">> " + nextSong.getTitle()) : (">> (" + hostActivity.getString(R.string.str_end_txt) + ")");
            // Shown position is the queue position plus one: position 2 in a 5-song queue gives
            // "#3/5".
            String index = "#" + (MusicPlayer.getQueuePosition() + 1);
            String indexAll = index + "/" + MusicPlayer.getPlayingQueue().size();
            tvNextSongTitle.setText(title);
            tvNextSongIndex.setText(indexAll);
        }
    }

    //*
    //* Music Event
    //*

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MediaEvent event) {
        // Moves the bar to the posted position, as the progress tick does.
        if (event.event == MediaEvent.Type.CURRENT_POSITION && pbPlayingSong != null) {
            // songDuration comes from the last bindCurrentSong, so the percentage is right only
            // once the current song has been bound.
            pbPlayingSong.setProgress(MusicUtils.percentOf((int) event.position, songDuration));
        }
    }

    @Override
    public void onPrevious() {
        // Acts only once the layout has been bound.
        if (ivCoverPlayingSong != null) {
            refreshVisibility();
        }
    }

    @Override
    public void onNext2() {
    }

    @Override
    public void onPlay2() {
        // updatePlayButton also restarts the 500 ms progress polling.
        updatePlayButton();
        updateAuthorLabel();
    }

    @Override
    public void onPause2() {
        refreshVisibility();
    }

    @Override
    public void onResume2() {
        // Clearing currentSong makes COVER_IMAGE_CHANGED events a no-op until refreshVisibility
        // binds a song again.
        currentSong = null;
    }

    @Override
    public void onStop2() {
        refreshVisibility();
    }

    @Override
    public void onSeekStart() {
        refreshVisibility();
    }

    @Override
    public void onSeekEnd() {
        refreshVisibility();
    }

    @Override
    public void onShuffle() {
        updateNextSongText();
    }

    @Override
    public void onRepeat() {
        updateNextSongText();
    }

    @Override
    public void onComplete() {
        updateNextSongText();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (getBaseActivity() != null) {
            // The cast throws ClassCastException if the host is not a PlaybackActivity.
            PlaybackActivity playbackActivity = (PlaybackActivity) getBaseActivity();
            playbackActivity.removeListener(this);
        }
        if (handler != null) {
            // A null token removes every pending post, including progressUpdater, so no ticks run
            // after destroy.
            handler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus throws when the same subscriber registers twice, and attach can happen more
        // than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Applies a hide requested before the views existed.
        if (queueHidden) {
            hideQueueControls();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        hostActivity = getBaseActivity();
        // Without a host activity the view stays empty and all bound fields stay null.
        if (hostActivity == null) return;
        // Inflated without a parent and then added as this view's only child.
        View v = LayoutInflater.from(hostActivity).inflate(R.layout.subview_bottom_playing, null);
        addView(v);
        // Fills the annotated fields and wires the click handlers through
        // MiniPlayerView_ViewBinding.
        ButterKnife.bind(this, v);

        setupViews();

        // Initial fill, or hide if the queue is empty.
        refreshVisibility();
        if (queueHidden) {
            hideQueueControls();
        }
    }

    @OnClick({R.id.iv_cover_playing_song, R.id.iv_song_title_author})
    void onOpenPlayerScreen() {
        // Queue and player screens handle the tap themselves; from any other host the player
        // screen is started.
        if (hostActivity instanceof ActivityPlayingQueue) {
            ((ActivityPlayingQueue) hostActivity).onBackOrOpenPlayer();
        } else if (hostActivity instanceof ActivityPlayerNew) {
            ((ActivityPlayerNew) hostActivity).showSongPageIfNeeded();
        } else {
            // The player screen is started only when there is something queued.
            if (MusicPlayer.getPlayingQueue() != null && MusicPlayer.getPlayingQueue().size() >= 1) {
                Intent play = new Intent(hostActivity, ActivityPlayerNew.class);
                // SINGLE_TOP with CLEAR_TOP reuses an existing player activity in the task and
                // clears the activities above it rather than stacking a new one.
                play.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                play.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((Activity) hostActivity).startActivityForResult(play, 12);
            }
        }

        // Logged even when no screen was opened.
        FirebaseEvents.logClickEvent(MiniPlayerEv.OPEN_PLAYER_SONG);
    }

    @OnClick(R.id.iv_queue_playing)
    void onOpenPlayerScreenQueuePage() {
        FragmentNavigator.openQueue(hostActivity);
        FirebaseEvents.logClickEvent(MiniPlayerEv.OPEN_QUEUE);
    }

    @OnClick(R.id.iv_playing_play)
    void onPlay() {
        // Ignores the tap when nothing is queued.
        if (MusicPlayer.getPlayingQueue() == null || MusicPlayer.getPlayingQueue().size() < 1) {
            return;
        }
        // Only starts or pauses playback here; the icon changes later when the player callbacks
        // refresh it.
        if (MusicPlayer.isPlayingAudio()) {
            MusicPlayer.pausePlayback();
            FirebaseEvents.logClickEvent(MiniPlayerEv.PAUSE);
        } else {
            MusicPlayer.play();
            FirebaseEvents.logClickEvent(MiniPlayerEv.PLAY);
        }

    }

    @OnClick(R.id.iv_playing_next)
    void onPlayNext() {
        if (MusicPlayer.getPlayingQueue() != null && MusicPlayer.getPlayingQueue().size() >= 1) {
            MusicPlayer.skipToNext();
        }
        // Logged whether or not a skip happened.
        FirebaseEvents.logClickEvent(MiniPlayerEv.NEXT);
    }

    @OnClick(R.id.iv_playing_prev)
    void onPlayPrev() {
        if (MusicPlayer.getPlayingQueue() != null && MusicPlayer.getPlayingQueue().size() >= 1) {
            MusicPlayer.rewindOrPrevious();
        }
        FirebaseEvents.logClickEvent(MiniPlayerEv.PREVIOUS);
    }

    public void hideQueueControls() {
        queueHidden = true;
        // Before binding, only the flag is set; onCreate and onAttachedToWindow apply it later.
        if (ivPlayingQueue != null) {
            ivPlayingQueue.setVisibility(GONE);
            tvNextSongIndex.setVisibility(GONE);
        }
    }

    public void startProgressUpdates() {
        // Shows the current position right away; the runnable takes over after the first delay.
        if (pbPlayingSong != null) {
            int currentPosition = MusicPlayer.getPosition();
            pbPlayingSong.setProgress(MusicUtils.percentOf(currentPosition, songDuration));
        }

        if (handler == null) {
            handler = new Handler();
        }

        // Built once; it checks the views and handler on each tick because the view may have been
        // destroyed in between.
        if (progressUpdater == null) {
            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    if (pbPlayingSong != null && handler != null) {
                        int nextPosition = MusicPlayer.getPosition();
                        pbPlayingSong.setProgress(MusicUtils.percentOf(nextPosition, songDuration));

                        // If the record is currently in progress then continue to update
                        if (MusicPlayer.isPlayingAudio()) {
                            // Keeps ticking every 500 ms while playing and stops itself on the
                            // first tick after playback stops.
                            handler.postDelayed(this, 500);
                        } else {
                            handler.removeCallbacks(this);
                        }
                    }
                }
            };
        }

        // Removing before posting keeps repeated calls from starting several parallel tick chains.
        if (MusicPlayer.isPlayingAudio()) {
            handler.removeCallbacks(progressUpdater);
            handler.postDelayed(progressUpdater, 500);
        }
    }

    public void refreshAll() {
        // Both labels are checked as the sign that the layout is bound.
        if (tvPlayingSongAuthor != null && tvNextSongTitle != null) {
            updatePlayButton();
            updateAuthorLabel();
            updateNextSongText();
        }
    }

    public void onEmptyHook() {
    }

    public void refreshVisibility() {
        // The flag is reset on both branches, so only a nested call made during a refresh is
        // skipped.
        if (!refreshing) {
            if (tvPlayingSongTitle != null) {
                refreshing = true;
                // An empty or null queue hides the whole bar rather than showing stale song data.
                if (MusicPlayer.getPlayingQueue() != null && !MusicPlayer.getPlayingQueue().isEmpty()) {
                    bindCurrentSong();
                    refreshAll();
                    refreshing = false;
                } else {
                    setVisibility(View.GONE);
                    refreshing = false;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventEnvelope event) {
        if (event.getEvent() == Event.COVER_IMAGE_CHANGED) {
            // Reloads the cover only while the bound song is still the one playing.
            if (currentSong != null && currentSong.isEqualsSong(MusicPlayer.getCurrentSong())) {
                MusicUtils.loadSongCoverSimple(hostActivity, currentSong, ivCoverPlayingSong);
            }
        }
    }
}
