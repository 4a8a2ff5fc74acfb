/*
 * Drives a now-playing screen. It picks one of several layouts from a drive-mode argument or the
 * saved player theme, binds its views with ButterKnife, and mirrors the static MusicPlayer state
 * into labels, icons, a linear or circular seek bar and a rotating cover image.
 * loadCurrentSongState is the central refresh: it resizes the seek bar, swaps the current song and
 * starts a 500 ms main-thread progress loop that keeps re-posting itself while audio plays.
 * EventBus messages, delayed posts from onResume and the lifecycle overrides all feed the same
 * update methods. Button clicks call MusicPlayer or the host ActivityPlayerNew and log an
 * analytics event.
 */
package com.obralix.music.ui.player.fragments.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import base.BaseFragment2;

import app.di.AppModule;

import app.events.EventEnvelope;
import app.events.MediaEvent;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.blankj.utilcode.util.FragmentUtils;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.PlayerTheme;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.player.ActivityPlayerNew;
import com.obralix.music.ui.player.ActivityPlayingQueue;
import com.obralix.music.ui.player.VolumeAndSpeedDialog;
import com.obralix.music.ui.views.CircularSeekBar;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most uses of the bound views below are null-checked before they are touched, so the same code
 * can serve every layout chosen in onCreateView.
 */
public class PlayingPlayerFragmentNew extends BaseFragment2 {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.bt_show_music_queue)
    View btShowMusicQueue;

    @BindView(R.id.tv_item_song_next)
    TextView tv_item_song_next;
    @BindView(R.id.tv_song_title)
    TextView tvSongTitle;
    @BindView(R.id.tv_item_song_artist)
    TextView tvSongArtist;

    @BindView(R.id.layoutNextSong)
    RelativeLayout layoutNextSong;
    @BindView(R.id.tvTitleNextSong)
    TextView tvTitleNextSong;
    @BindView(R.id.ivNextSong)
    AppCompatImageView ivNextSong;

    @BindView(R.id.tv_time_start)
    TextView tvTimeStart;
    @BindView(R.id.tv_time_end)
    TextView tvTimeEnd;
    @BindView(R.id.sb_duration)
    SeekBar sbDuration;
    @BindView(R.id.circular_seek_bar)
    CircularSeekBar circularSeekBar;

    @BindView(R.id.ib_shuffle)
    ImageView ibShuffle;
    @BindView(R.id.bt_change_repeat_mode)
    ImageView btChangeRepeatMode;
    @BindView(R.id.bt_change_speed)
    View btChangeSpeed;
    @BindView(R.id.bt_fav)
    ImageView btFav;
    @BindView(R.id.bt_timer)
    ImageView btTimer;
    @BindView(R.id.bt_add_playlist)
    View btAddPlaylist;
    @BindView(R.id.ib_play)
    ImageView ibPlay;

    @BindView(R.id.iv_song_avatar_square)
    ImageView ivSongAvatarSquare;
    @BindView(R.id.iv_song_avatar)
    AppCompatImageView ivSongAvatar;
    @BindView(R.id.layout_extra_controls)
    ViewGroup layoutExtraControls;
    @BindView(R.id.rl_cover_img)
    ViewGroup layoutCoverImage;

    @BindView(R.id.fr_small_ads)
    ViewGroup frSmallAds;
    @BindView(R.id.view_big_native_ads)
    ViewGroup viewBigNativeAds;

    /**
     * Released in onDestroyView, which detaches the bound view fields from the old layout.
     */
    private Unbinder unbinder;
    /**
     * Captured in onCreateView and used for preferences, colours and cover loading, so the methods
     * that use it assume the view has been created.
     */
    private Context context;
    private View rootView;
    /**
     * Last song shown. loadCurrentSongState compares it with the player's song to detect a track
     * change, and onDestroyView resets it to null so the next view starts from scratch.
     */
    private Song currentSong;
    /**
     * Runs progressTask on the main thread. It is created in onCreate and re-created lazily in
     * startProgressUpdates if it is missing.
     */
    private Handler handler;
    /**
     * Duration last applied as the seek bar maximum, so loadCurrentSongState only calls setMax
     * when the duration actually changes.
     */
    private int maxDuration;
    /**
     * Pending favorite-state load for btFav. It is disposed before a new load starts and in
     * onDestroyView.
     */
    private Disposable favoriteDisposable;
    /**
     * Single rotation animation built once in onCreate and reused across songs and view
     * re-creations.
     */
    private RotateAnimation avatarRotation;

    private PlayerTheme theme = PlayerTheme.DEFAULT;
    /**
     * Integer value of the last user seek from the circular bar, used to drop repeated callbacks
     * that land on the same value.
     */
    private int lastSeekValue;

    /**
     * Carries the delayed onResume work. onDestroyView clears all of its callbacks, so none of
     * them run against a destroyed view.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Mirrors whether avatarRotation is running. It is set by the animation listener and checked
     * so that a running rotation is not restarted.
     */
    private boolean avatarAnimating = false;
    private boolean adsShown = false;
    /**
     * Set only from the ARG_IS_DRIVE_MODE argument. It selects the drive layout, the tracking
     * name, the queue behaviour and the bottom banner.
     */
    private boolean driveMode;

    /**
     * Lower clamp used by setCircularProgress.
     */
    private final float minProgress = 0;
    private final float fadeFraction = .3f;
    private final int defaultAngle = 90;

    public PlayingPlayerFragmentNew() {

    }

    /**
     * Passes an empty Bundle, so getArguments is non-null but lacks the drive-mode key and
     * driveMode stays false.
     */
    public static PlayingPlayerFragmentNew newInstance() {
        Bundle args = new Bundle();
        PlayingPlayerFragmentNew fragment = new PlayingPlayerFragmentNew();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the flag under the key that onCreateView reads back.
     */
    public static PlayingPlayerFragmentNew newDriveModeInstance(boolean driveMode) {
        Bundle args = new Bundle();
        PlayingPlayerFragmentNew fragment = new PlayingPlayerFragmentNew();
        args.putBoolean("ARG_IS_DRIVE_MODE", driveMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler and the rotation are created here, before any view exists, so they outlive
        // onDestroyView/onCreateView cycles of the same fragment.
        handler = new Handler(Looper.getMainLooper());
        createAvatarRotation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme is re-read on every view creation, so a changed preference takes effect the
        // next time the view is built.
        theme = PreferenceHelper.getPlayerTheme(getContext());

        if (getArguments() != null && getArguments().containsKey("ARG_IS_DRIVE_MODE")) {
            driveMode = getArguments().getBoolean("ARG_IS_DRIVE_MODE");
        }

        // Drive mode overrides the theme. Any theme value not listed below falls back to the
        // default layout.
        if (driveMode) {
            rootView = inflater.inflate(R.layout.fragment_playing_player_drive_mode, container, false);
        } else {
            if (theme == PlayerTheme.DEFAULT) {
                rootView = inflater.inflate(R.layout.fragment_playing_player_new, container, false);
            } else if (theme == PlayerTheme.THEME_2) {
                rootView = inflater.inflate(R.layout.fragment_playing_player_new_layout_2, container, false);
            } else if (theme == PlayerTheme.THEME_3) {
                rootView = inflater.inflate(R.layout.fragment_playing_player_new_layout_3, container, false);
            } else if (theme == PlayerTheme.THEME_4) {
                rootView = inflater.inflate(R.layout.fragment_playing_player_new_layout_4, container, false);
            } else if (theme == PlayerTheme.THEME_5) {
                rootView = inflater.inflate(R.layout.fragment_playing_player_new_layout_5, container, false);
            } else {// Default
                rootView = inflater.inflate(R.layout.fragment_playing_player_new, container, false);
            }
        }

        unbinder = ButterKnife.bind(this, rootView);
        context = getContext();

        // Posted so the first sync runs after the view is attached and laid out.
        rootView.post(this::syncAvatarAnimation);
        // A freshly inflated avatar has no running animation. The listener sets the flag again
        // once the rotation actually starts.
        avatarAnimating = false;

        // Keeping the big ad hidden makes isBigAdsVisible false, which lets setAvatarAnimation and
        // showAvatarView proceed.
        if (viewBigNativeAds != null) viewBigNativeAds.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Returns null when the host is any other activity, and callers test for that.
     */
    private ActivityPlayerNew getPlayerActivity() {
        return getBaseActivity2() instanceof ActivityPlayerNew ? ((ActivityPlayerNew) getBaseActivity2()) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateSpeedButton();

        // In drive mode the toolbar's navigation icon acts as back and logs a drive-mode event.
        if (driveMode && toolbar != null) {
            toolbar.setNavigationOnClickListener(
                    v -> onDriveBackPressed(v));
            getBaseActivity2().updateTheme(rootView);
        }

        setupSeekBars();

        // Guarded because registering the same subscriber twice makes EventBus throw, and this
        // method runs again whenever the view is re-created.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        ActivityPlayerNew act = getPlayerActivity();
        // shouldHideAds returns false, so this early exit is not taken and the ad view is hidden
        // and the avatar synced on every pass.
        if (act != null && act.isAdsLoaded() && shouldHideAds()) {
            return;
        }

        if (viewBigNativeAds != null) viewBigNativeAds.setVisibility(View.GONE);
        syncAvatarAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadBottomBannerAd();
        // A drive-mode screen with an empty queue closes itself after 100 ms instead of
        // refreshing. Both posts go through mainHandler, so onDestroyView can cancel them.
        if (driveMode && MusicPlayer.getPlayingQueue().size() == 0) {
            mainHandler.postDelayed(this::closeEmptyFragment, 100);
            return;
        }
        mainHandler.postDelayed(this::refreshPlayerState, 50);
    }

    /**
     * Wires exactly one progress control. The linear bar wins when it is bound, and the circular
     * bar is used only under THEME_4 without a linear bar. The max and progress use the units
     * returned by MusicPlayer.getDuration and getPosition.
     */
    private void setupSeekBars() {
        int colorSeekBarThumb = ContextCompat.getColor(context, MusicUtils.getThemeResId(context, R.attr.home_accent_color));
        maxDuration = MusicPlayer.getDuration();
        if (sbDuration != null) {
            sbDuration.getThumb().setColorFilter(colorSeekBarThumb, PorterDuff.Mode.SRC_IN);
            sbDuration.setMax(maxDuration);
            sbDuration.setProgress(MusicPlayer.getPosition());
            sbDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // seekTo ignores changes with fromUser false, so the progress loop's own
                    // setProgress calls never seek the player.
                    seekTo(progress, fromUser);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Logged once per drag, when the finger is lifted.
                    FirebaseEvents.logPopupEvent(getTrackingName(), "seek", "");
                }
            });
        } else if (theme == PlayerTheme.THEME_4 && circularSeekBar != null) {
            circularSeekBar.setMax(maxDuration);
            setCircularProgress(MusicPlayer.getPosition());
            circularSeekBar.setPointerColor(colorSeekBarThumb);
            circularSeekBar.setOnSeekBarChangeListener(
                    new CircularSeekBar.OnCircularSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(CircularSeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(CircularSeekBar seekBar, float progress, boolean fromUser) {
                    if (fromUser) {

                        // The float progress is truncated before comparing. For example 1500.2
                        // then 1500.9 both become 1500, so only the first seeks and the second is
                        // dropped.
                        if (lastSeekValue != (int) progress) {
                            lastSeekValue = (int) progress;
                            seekTo(lastSeekValue, true);
                        }
                    } else {
                        // Programmatic updates reset the memory, so a later user drag to the same
                        // integer value still seeks.
                        lastSeekValue = 0;
                    }

                }
            }
            );
        }
    }

    /**
     * Shows the bottom banner only in drive mode and only when both ad checks pass. The container
     * is looked up by id on each resume.
     */
    private void loadBottomBannerAd() {
        if (driveMode && AdsUtils.shouldShowAds(context) && AdsRemoteConfig.getInstance().isDisabledFeatureTwo()) {
            ViewGroup frBottomBanner = rootView.findViewById(R.id.fr_bottom_banner);
            AdsModule.getInstance().showBottomBanner(frBottomBanner);
        }
    }

    private void updateSpeedButton() {
        if (btChangeSpeed == null) return;
        // The speed control is shown only on API 23 (Marshmallow) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btChangeSpeed.setVisibility(View.VISIBLE);
        } else {
            btChangeSpeed.setVisibility(View.GONE);
        }
    }

    private boolean shouldHideAds() {
        boolean shouldHideAds = false;
        return shouldHideAds;
    }

    private void updateFavoriteButton() {
        // The previous load is cancelled before the null checks, so a stale result cannot land on
        // btFav even when the new state has no song to load.
        if (favoriteDisposable != null && !favoriteDisposable.isDisposed()) {
            favoriteDisposable.dispose();
        }

        if (currentSong == null || currentSong.getId() == null || btFav == null) return;

        favoriteDisposable = MusicUtils.loadFavoriteState(context, currentSong, btFav);
    }

    private void updateSongInfo() {
        if (tvSongTitle == null || tvSongArtist == null || currentSong == null) return;
        tvSongTitle.setText(currentSong.title);
        // Selecting the title lets a marquee-ellipsized TextView scroll a long title.
        tvSongTitle.setSelected(true);
        String songArtist = currentSong.artistName;
        tvSongArtist.setText(songArtist);
    }

    /**
     * THEME_3 outside drive mode shows the next song as a header, a title and a cover. Every other
     * layout uses one line, for example >> followed by the localised next-song label and the title
     * in quotes. With no next song both styles show the localised end text instead.
     */
    private void updateNextSongInfo() {
        Song nextSong = MusicPlayer.getNextSong();
        if (tv_item_song_next == null) return;
        if (nextSong != null) {
            tv_item_song_next.setVisibility(View.VISIBLE);
            if (theme == PlayerTheme.THEME_3 && !driveMode) {
                if (tvTitleNextSong != null) {
                    tvTitleNextSong.setText(String.format(">> %s", getString(R.string.str_next_song)));
                }
                tv_item_song_next.setText(nextSong.title);
                setNextSongVisible(true);

                // Songs without a stored photo load their cover from the file path in data. The
                // others load it from a path built from the cursor id, id and photo name.
                if (!nextSong.getCphoto()) {
                    MusicUtils.loadLocalCover(getContext(), nextSong.data, R.drawable._ic_img_song_default_big, ivNextSong);
                } else {
                    MusicUtils.loadCoverWithPreference(context, MusicUtils.getSongCoverPath(nextSong.getCursorId(), nextSong.getId(), nextSong.getPhotoName()),
                            R.drawable._ic_img_song_default_big, ivNextSong);
                }

            } else {
                tv_item_song_next.setText(String.format(">> %s \"%s\"", getString(R.string.str_next_song), nextSong.title));
            }
        } else {
            if (theme == PlayerTheme.THEME_3 && !driveMode) {

                setNextSongVisible(false);

                if (tvTitleNextSong != null)
                    tvTitleNextSong.setText(String.format(">> (%s)", getString(R.string.str_end_txt)));
                tv_item_song_next.setVisibility(View.GONE);

            } else {
                tv_item_song_next.setVisibility(View.VISIBLE);
                tv_item_song_next.setText(String.format(">> (%s)", getString(R.string.str_end_txt)));
            }
        }
    }

    /**
     * Refreshes the labels at once, then removes any pending tick before posting a new one. This
     * keeps a single loop even though updatePlayIcon and loadCurrentSongState can both call it.
     */
    private void startProgressUpdates() {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());

        updateTimeLabels();

        stopProgressUpdates();
        handler.postDelayed(progressTask, 500);
    }

    private void stopProgressUpdates() {
        if (handler != null)
            handler.removeCallbacks(progressTask);
    }

    /**
     * Without a current song both labels fall back to the default position string, whatever the
     * player reports.
     */
    private void updateTimeLabels() {
        if (tvTimeEnd == null || tvTimeStart == null) return;
        if (currentSong != null) {
            tvTimeEnd.setText(MusicUtils.formatDuration(MusicPlayer.getDuration()));
            tvTimeStart.setText(MusicUtils.formatDuration(MusicPlayer.getPosition()));
        } else {
            tvTimeStart.setText(R.string.str_default_position);
            tvTimeEnd.setText(R.string.str_default_position);
        }
    }

    /**
     * One progress tick. It writes the position into the start label and the active seek bar, then
     * re-posts itself 500 ms later only while audio plays. Pausing ends the loop until
     * startProgressUpdates is called again, and each live tick also re-syncs the avatar rotation.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            int nextIndex = MusicPlayer.getPosition();

            if (tvTimeStart != null) {
                // Positions under 1000 show the default text: 999 gives the placeholder, while
                // 1000 is formatted.
                if (nextIndex < 1000) {
                    tvTimeStart.setText(R.string.str_default_position);
                } else {
                    tvTimeStart.setText(MusicUtils.formatDuration(nextIndex));
                }
            }

            if (sbDuration != null) {
                sbDuration.setProgress(nextIndex);
            } else if (theme == PlayerTheme.THEME_4 && circularSeekBar != null) {
                setCircularProgress(nextIndex);
            }

            if (MusicPlayer.isPlayingAudio()) {
                handler.postDelayed(this, 500);
                syncAvatarAnimation();
            }
        }
    };


    /**
     * Handle seek command
     *
     * @param progress The new progress position
     * @param fromUser Whether the seek was made by user (=true) or
     *                 another action (= false)
     */
    private void seekTo(int progress, boolean fromUser) {
        // Only user drags reach the player. Updates from progressTask and MediaEvent also move the
        // bar and must not seek.
        if (fromUser) {
            // update the current player
            MusicPlayer.seekToPosition(progress);
            if (tvTimeStart != null) {
                tvTimeStart.setText(MusicUtils.formatDuration(progress));
            }
        }
    }

    /**
     * True only when the big ad view is bound and VISIBLE. While it is, showAvatarView and
     * setAvatarAnimation leave the avatar alone.
     */
    public boolean isBigAdsVisible() {
        return viewBigNativeAds != null && viewBigNativeAds.getVisibility() == View.VISIBLE;
    }

    private void updateRepeatIcon() {
        if (btChangeRepeatMode != null) {
            btChangeRepeatMode.setImageResource(MusicPlayer.getRepeatIcon());
        }
    }

    private void updateShuffleIcon() {
        if (ibShuffle != null) {
            ibShuffle.setImageResource(MusicPlayer.getShuffleIcon());
        }
    }

    /**
     * While playing this also restarts the progress loop. The shuffle and repeat icons are
     * refreshed only when the play button is bound.
     */
    private void updatePlayIcon() {
        if (ibPlay != null) {
            if (MusicPlayer.isPlayingAudio()) {
                ibPlay.setImageResource(R.drawable._ic_player_pause);
                startProgressUpdates();
            } else {
                ibPlay.setImageResource(R.drawable._ic_player_play);
            }
            updateShuffleIcon();
            updateRepeatIcon();
        }
    }

    private void updateTimerIcon() {
        if (btTimer == null) return;
        // A positive end value counts as an active sleep timer and tints the icon with the theme
        // accent. Otherwise it is tinted white.
        if (MusicPlayer.getSleepTimerEnd() > 0) {
            int colorAccent = ContextCompat.getColor(context, MusicUtils.getThemeResId(context, R.attr.home_accent_color));
            DrawableCompat.setTint(btTimer.getDrawable(), colorAccent);
        } else {
            int colorWhite = ContextCompat.getColor(context, R.color.white);
            DrawableCompat.setTint(btTimer.getDrawable(), colorWhite);
        }
    }

    private void showAvatarView() {
        // Leaves the avatar hidden while the big ad is showing, so the cover never appears on top
        // of it.
        if (viewBigNativeAds != null && viewBigNativeAds.getVisibility() == View.VISIBLE) {
            return;
        }
        View avatarView = getAvatarView();
        if (avatarView != null) {
            avatarView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlay2() {
        // Stops the rotation and the progress loop. Any failure while removing the callback is
        // logged rather than thrown.
        super.onPlay2();
        setAvatarAnimation(false);
        try {
            handler.removeCallbacks(progressTask);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onPause2() {
        super.onPause2();
    }

    @Override
    public void onResume2() {
        super.onResume2();
        syncAvatarAnimation();
        updateTimerIcon();
        updatePlayIcon();
    }

    @Override
    public void onStop2() {
        // Only the next-song area is refreshed here.
        updateNextSongInfo();
    }

    private View getAvatarView() {
        return isSquareAvatarMode() ? ivSongAvatarSquare : ivSongAvatar;
    }

    /**
     * THEME_4 always uses the circular avatar and THEME_3 otherwise always uses the square one.
     * Any other theme uses the square view when the circle-image preference is off.
     */
    private boolean isSquareAvatarMode() {
        return (PreferenceHelper.isCircleImgPlayerOff(context) || theme == PlayerTheme.THEME_3) && theme != PlayerTheme.THEME_4;
    }

    private void createAvatarRotation() {
        // One full turn around the view centre every 30 seconds, repeated forever. The linear
        // interpolator keeps the speed constant across the wrap from 360 back to 0.
        avatarRotation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        avatarRotation.setDuration(30_000);
        avatarRotation.setRepeatCount(Animation.INFINITE);
        avatarRotation.setInterpolator(new LinearInterpolator());
        avatarRotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                avatarAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                avatarAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Starts the rotation only when it is not already running, so a running turn is not snapped
     * back to 0 degrees.
     */
    private void startAvatarRotation() {
        if (avatarRotation == null || ivSongAvatar == null) return;
        if (avatarRotation.hasEnded() || !avatarRotation.hasStarted()) {
            ivSongAvatar.startAnimation(avatarRotation);
        }
    }

    /**
     * Starts nothing unless audio is playing, the circular avatar is visible and no rotation is
     * already running. The start is posted onto the view's own queue.
     */
    private void restartAvatarRotation() {
        if (MusicPlayer.isPlayingAudio()) {
            if (ivSongAvatar == null || ivSongAvatar.getVisibility() != View.VISIBLE) return;
            if (avatarRotation == null) return;
            if (avatarAnimating) return;
            ivSongAvatar.post(this::startAvatarRotation);
        }
    }

    /**
     * Held as one field so that removeCallbacks in setAvatarAnimation can cancel exactly this
     * instance. A fresh method reference would be a different object.
     */
    private final Runnable avatarRefreshTask = this::restartAvatarRotation;

    public void syncAvatarAnimation() {
        // Either preference being off stops the rotation. Otherwise the rotation follows the
        // playing state.
        if (PreferenceHelper.isAvatarRotationOff(context) || PreferenceHelper.isCircleImgPlayerOff(context)) {
            setAvatarAnimation(false);
        } else {
            setAvatarAnimation(MusicPlayer.isPlayingAudio());
        }
    }

    public void checkPlayerActivity() {
        ActivityPlayerNew act = getBaseActivity2() instanceof ActivityPlayerNew ?
                ((ActivityPlayerNew) getBaseActivity2()) : null;
        if (act != null) {
            if (!act.isAdsLoaded() && !adsShown) {
                shouldHideAds();
            }
        }
    }

    /**
     * Any pending start is cancelled first, so the last call within 200 ms wins. For example, true
     * followed by false 100 ms later leaves the avatar still. A start is only scheduled when no
     * animation is attached or it has ended or not yet started.
     */
    public void setAvatarAnimation(boolean play) {
        if (ivSongAvatar == null) return;
        ivSongAvatar.removeCallbacks(avatarRefreshTask);

        if (!play || isBigAdsVisible()) {
            ivSongAvatar.clearAnimation();
            return;
        }

        if (ivSongAvatar.getAnimation() == null || ivSongAvatar.getAnimation().hasEnded()
                || !ivSongAvatar.getAnimation().hasStarted()) {
            ivSongAvatar.postDelayed(avatarRefreshTask, 200);
        }
    }

    public void updateAvatar(Song song) {
        // Drive mode shows no cover, so nothing here runs there. Exactly one of the two avatar
        // views is shown and the other is set to GONE.
        if (driveMode) return;
        if (ivSongAvatar == null || ivSongAvatarSquare == null) {
            return;
        }

        showAvatarView();
        boolean isSquare = isSquareAvatarMode();
        int drawableDefault;
        ImageView imageView;
        if (isSquare) {
            imageView = ivSongAvatarSquare;
            drawableDefault = R.drawable._ic_img_song_default_square;
            ivSongAvatar.setVisibility(View.GONE);
        } else {
            imageView = ivSongAvatar;
            drawableDefault = R.drawable._ic_img_song_default_big;
            ivSongAvatarSquare.setVisibility(View.GONE);
        }

        // Rotation follows the rotation preference and the circle-image flag here.
        // restartAvatarRotation still requires audio to be playing before it starts.
        setAvatarAnimation(!PreferenceHelper.isAvatarRotationOff(context)
                && PreferenceHelper.getCircleImgPlayerFlag(context) && !isSquare);

        if (song != null) {
            String currentSongPhoto = song.data;
            if (!isSquare) {
                if (!song.getCphoto()) {
                    MusicUtils.loadLocalCover(getContext(), currentSongPhoto, drawableDefault, imageView);
                } else {
                    MusicUtils.loadCoverWithPreference(context, MusicUtils.getSongCoverPath(song.getCursorId(), song.getId(), song.getPhotoName()),
                            drawableDefault, imageView);
                }
                // Clips the loaded bitmap to the view's outline, so the cover takes the view's
                // outline shape.
                ivSongAvatar.setClipToOutline(true);
            } else {
                if (!song.getCphoto()) {
                    MusicUtils.loadLocalCover(getContext(), currentSongPhoto, drawableDefault, imageView);
                } else {
                    MusicUtils.loadCoverWithCache(context, MusicUtils.getSongCoverPath(song.getCursorId(), song.getId(), song.getPhotoName()),
                            drawableDefault, imageView, false);
                }
            }
        } else {
            // Without a song the view shows the default drawable that matches its shape.
            imageView.setImageResource(drawableDefault);
        }
    }

    private void setCircularProgress(float progress) {
        // Clamps to the range from minProgress to the bar maximum. With a max of 200000, a
        // position of 210000 is drawn as 200000 and -5 is drawn as 0.
        if (circularSeekBar == null) return;
        if (progress > circularSeekBar.getMax()) {
            progress = circularSeekBar.getMax();
        } else if (progress < minProgress) {
            progress = minProgress;
        }
        circularSeekBar.setProgress(progress);
    }

    private void setNextSongVisible(boolean visible) {
        // Only the cover and the title are toggled. layoutNextSong itself and its header text stay
        // as they are.
        if (layoutNextSong == null || ivNextSong == null || tv_item_song_next == null) return;
        if (visible) {
            ivNextSong.setClipToOutline(true);
            ivNextSong.setVisibility(View.VISIBLE);
            tv_item_song_next.setVisibility(View.VISIBLE);
        } else {
            ivNextSong.setVisibility(View.GONE);
            tv_item_song_next.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPrevious() {
    }

    @Override
    public void onRepeat() {
        updateRepeatIcon();
    }

    @OnClick(R.id.ib_play)
    void onPlayCurrentSong() {
        // Toggles playback based on the player's current state. The same button both pauses and
        // plays.
        if (MusicPlayer.isPlayingAudio()) {
            MusicPlayer.pausePlayback();
            FirebaseEvents.logPopupEvent(getTrackingName(), "pause", "");
        } else {
            MusicPlayer.play();
            FirebaseEvents.logPopupEvent(getTrackingName(), "play", "");
        }
    }

    @OnClick(R.id.ib_prev)
    void onPlayPrevSong() {
        MusicPlayer.rewindOrPrevious();
        FirebaseEvents.logPopupEvent(getTrackingName(), "previous", "");
    }

    @OnClick(R.id.ib_next)
    void onPlayNextSong() {
        MusicPlayer.skipToNext();
        FirebaseEvents.logPopupEvent(getTrackingName(), "next", "");
    }

    @OnClick(R.id.ib_shuffle)
    void onSetShuffleMode() {
        MusicPlayer.toggleShuffle();
        updateShuffleIcon();
        // The event name is read after toggling, so it reports the new shuffle state.
        FirebaseEvents.logPopupEvent(getTrackingName(), MusicPlayer.isShuffleOn() ? "shuffle_on" : "shuffle_off", "");
    }

    @Optional
    @OnClick(R.id.bt_add_playlist)
    public void onButtonAddPlaylistClicked() {
        if (getBaseActivity2() instanceof ActivityPlayerNew) {
            ((ActivityPlayerNew) getBaseActivity2()).addToPlaylist(btAddPlaylist);
        }
        FirebaseEvents.logPopupEvent(getTrackingName(), "add_to_playlist", "");
    }

    @OnClick(R.id.bt_change_repeat_mode)
    @Optional
    public void onChangeRepeatMode() {
        MusicPlayer.toggleRepeat();
        updateRepeatIcon();
        // Values 0, 1 and 2 map to off, all and one. Any other value toggles the mode without
        // logging an event.
        int repeatType = MusicPlayer.getRepeatModeValue();
        switch (repeatType) {
            case 0:
                FirebaseEvents.logPopupEvent(getTrackingName(), "repeat_off", "");
                break;

            case 1:
                FirebaseEvents.logPopupEvent(getTrackingName(), "repeat_all", "");
                break;

            case 2:
                FirebaseEvents.logPopupEvent(getTrackingName(), "repeat_one", "");
                break;
        }
    }

    @OnClick(R.id.bt_fav)
    @Optional
    public void onFavoriteCurrentSong() {

        if (currentSong == null || currentSong.getId() == null || btFav == null) return;
        // Returns without action when there is no song id, no favorite button or no AppModule
        // instance.
        if (AppModule.getInstance() == null) return;

        MusicUtils.toggleFavoriteWithUi(context, currentSong, btFav, getTrackingName());
    }

    @OnClick(R.id.bt_timer)
    @Optional
    public void onSetTimer() {
        MusicUtils.showSleepTimer(getBaseActivity2(), getTrackingName());
        FirebaseEvents.logPopupEvent(getTrackingName(), "timer", "");
    }

    @Optional
    @OnClick(R.id.bt_change_speed)
    public void OnClickSpeed() {
        // Casts the fragment's context, so the host must be an AppCompatActivity for the dialog to
        // open.
        VolumeAndSpeedDialog.show((AppCompatActivity) context, getTrackingName());
        FirebaseEvents.logPopupEvent(getTrackingName(), "change_speed", "");
    }

    @Optional
    @OnClick(R.id.btn_change_theme)
    public void onClickChangeTheme() {
        if (getActivity() instanceof ActivityPlayerNew) {
            ((ActivityPlayerNew) getActivity()).openThemeManager();
        }

        FirebaseEvents.logPopupEvent(getTrackingName(), "change_theme", "");
    }

    @Optional
    @OnClick(R.id.bt_sound_effect)
    public void onSoundEffectClicked() {
        MusicUtils.openEqualizer(context);
        FirebaseEvents.logPopupEvent(getTrackingName(), "sound_fade", "");
    }

    @OnClick(R.id.bt_show_music_queue)
    public void openPlayingQueue() {

        FirebaseEvents.logPopupEvent(getTrackingName(), "open_queue", "");
        // Drive mode opens the queue as its own activity, marked with FROM_PLAYER_ACT. Otherwise
        // an ActivityPlayerNew host shows its queue page, and any other host does nothing beyond
        // the log.
        if (driveMode) {
            Intent intent = new Intent(context, ActivityPlayingQueue.class);
            intent.putExtra("FROM_PLAYER_ACT", 1);
            context.startActivity(intent);
        } else if (context instanceof ActivityPlayerNew) {
            ((ActivityPlayerNew) context).showQueuePageIfNeeded();
        }
    }

    @Override
    protected String getTrackingName() {
        // Every analytics event from this screen is grouped under this name, except the drive back
        // button, which logs drive_mode directly.
        return driveMode ? "drive_mode" : "audio_player_song";
    }

    @Override
    public void loadCurrentSongState() {
        // With no queue only the progress loop is stopped. The labels and icons keep their last
        // content.
        if (MusicPlayer.getPlayingQueue() == null
                || MusicPlayer.getPlayingQueue().isEmpty()) {
            stopProgressUpdates();
            return;
        }

        final int duration = MusicPlayer.getDuration();

        // Example: moving from a 180000 track to a 240000 track updates the max once. Later
        // refreshes of the same track skip setMax.
        if (maxDuration != duration) {
            maxDuration = duration;
            if (theme == PlayerTheme.THEME_4 && circularSeekBar != null) {
                circularSeekBar.setMax(duration);
            } else if (sbDuration != null) {
                sbDuration.setMax(duration);
            }
        }

        // On a track change the old rotation is cleared so the new cover starts upright, and it is
        // restarted only if audio is playing.
        if (!MusicPlayer.getCurrentSong().isEqualsSong(currentSong)) {
            if (ivSongAvatar != null) {
                if (ivSongAvatar.getAnimation() != null) {
                    ivSongAvatar.clearAnimation();
                }
            }

            if (MusicPlayer.isPlayingAudio()) {
                syncAvatarAnimation();
            }
        }

        currentSong = MusicPlayer.getCurrentSong();

        // Song info, cover, favorite state and the progress loop are updated only when the song
        // has a file path. The next-song and timer areas are refreshed in either case.
        if (!TextUtils.isEmpty(currentSong.data)) {
            startProgressUpdates();
            updateSongInfo();
            updateAvatar(MusicPlayer.getCurrentSong());
            updateFavoriteButton();
        }
        updateNextSongInfo();
        updateTimerIcon();
    }

    @Override
    public View getPlayerView() {
        return null;
    }

    @Override
    public void onComplete() {
        // After a track completes the repeat icon and the next-song area may change, so both are
        // redrawn.
        super.onComplete();
        updateRepeatIcon();
        updateNextSongInfo();
    }

    @Override
    public void onDestroyView() {
        // Animations are cleared and the rotation listener is detached before the views are
        // unbound, so a late animation callback does not flip avatarAnimating on a dead view. Then
        // the EventBus subscription, the posted callbacks and the favorite load are released.
        currentSong = null;
        avatarAnimating = false;
        if (ivSongAvatar != null) ivSongAvatar.clearAnimation();
        if (viewBigNativeAds != null) viewBigNativeAds.clearAnimation();
        if (frSmallAds != null) frSmallAds.clearAnimation();
        if (avatarRotation != null) {
            avatarRotation.setAnimationListener(null);
        }
        super.onDestroyView();
        if (unbinder != null) unbinder.unbind();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mainHandler.removeCallbacksAndMessages(null);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        setAvatarAnimation(false);
        stopProgressUpdates();
        if (favoriteDisposable != null && !favoriteDisposable.isDisposed()) {
            favoriteDisposable.dispose();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventEnvelope eventEnvelope) {
        if (eventEnvelope.getEvent() == Event.IMAGE_SHAPE_CHANGED
                || eventEnvelope.getEvent() == Event.COVER_IMAGE_CHANGED) {
            updateAvatar(MusicPlayer.getCurrentSong());
        }

        if (eventEnvelope.getEvent() == Event.PLAYLIST_CHANGED) {
            updateFavoriteButton();
        }

        if (eventEnvelope.getEvent() == Event.SONG_LIST_CHANGED) {
            if (eventEnvelope.isCancelable()) {
                loadCurrentSongState();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MediaEvent mediaEvent) {
        // Only CURRENT_POSITION is handled. It updates the start label and the linear bar, not the
        // circular one.
        switch (mediaEvent.event) {

            case CURRENT_POSITION:
                if (tvTimeStart != null) {
                    tvTimeStart.setText(MusicUtils.formatDuration(mediaEvent.position));
                }
                if (sbDuration != null) {
                    sbDuration.setProgress((int) mediaEvent.position);
                }
                break;
        }
    }

    private void onDriveBackPressed(View v) {
        // Back is delegated to the host activity before the event is logged.
        getBaseActivity2().onBackPressed();
        FirebaseEvents.logPopupEvent("drive_mode", "back", "");
    }

    @Override
    public void onSeekStart() {
        // With an empty queue the next-song area is left unchanged.
        if (MusicPlayer.getPlayingQueue().size() == 0) return;
        updateNextSongInfo();
    }

    private void closeEmptyFragment() {
        // Pops the top fragment of the host's support fragment manager. It does nothing once the
        // fragment is detached.
        if (getActivity() != null) FragmentUtils.pop(getActivity().getSupportFragmentManager());
    }

    private void refreshPlayerState() {
        // The state is loaded first so that the play icon and the rotation reflect the song that
        // was just read.
        loadCurrentSongState();
        updatePlayIcon();
        syncAvatarAnimation();
    }
}
