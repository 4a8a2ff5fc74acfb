/*
 * Shows the current song's cover inside a CardView and lets the user preview one of three cover
 * shapes: square, round, or round with a slow, continuous rotation. onCreate builds the rotation
 * once. initViews then reads the stored shape and player theme, loads the cover and song texts,
 * and checks the matching radio button before the change listener is attached. Every later check
 * goes through onShapeChecked, which posts a radius change to the card and starts or clears the
 * rotation through the shared main-thread handler. The choice reaches PreferenceHelper and other
 * screens only when Save is pressed; Back drops it.
 */
package com.obralix.music.ui.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.PlayerTheme;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.screen_event.audio.AudioPlayerShapeEv;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.theme.Theme;
import com.obralix.music.ui.theme.ThemeControl;
import com.obralix.music.ui.theme.ThemeCustom;
import com.obralix.music.ui.theme.ThemeItem;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.MusicUtils;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import app.events.EventEnvelope;

import org.greenrobot.eventbus.EventBus;

public class ActivityShapeOfImage extends BaseActivity {

    @BindView(R.id.cl_content_main) View content_main;
    @BindView(R.id.iv_avatar) ImageView ivAvatar;
    @BindView(R.id.layout_option) RadioGroup layoutOption;
    @BindView(R.id.rd_square) RadioButton rdSquare;
    @BindView(R.id.rd_round_shape) RadioButton rdRoundShape;
    @BindView(R.id.rd_rotate_round) RadioButton rdRotateRound;
    @BindView(R.id.cardView) CardView mCardView;
    @BindView(R.id.fr_bottom_native_ads) ViewGroup frBottomNativeAds;
    @BindView(R.id.tv_song_title) TextView tvSongTitle;
    @BindView(R.id.tv_item_song_artist) TextView tvSongArtist;
    @BindView(R.id.tv_item_song_next) TextView tv_item_song_next;

    /**
     * Created once in initRotateAnimation and reused for every start; null only before onCreate
     * calls that method.
     */
    private RotateAnimation avatarAnimation;
    /**
     * The shape being previewed, one of PreferenceHelper's shape constants; it changes on every
     * radio check and is stored only by onSaveButtonClicked.
     */
    private int shapeType;
    private PlayerTheme playerTheme;
    /**
     * Main-looper handler for the delayed rotation start; onDestroy removes all its pending
     * callbacks so a queued start cannot run on a destroyed screen.
     */
    private Handler mHandler;

    public static void start(Context context) {
        Intent i = new Intent(context, ActivityShapeOfImage.class);
        context.startActivity(i);
    }

    /**
     * Spins the avatar around its own centre (0.5 of its width and height): one 360-degree turn
     * every 30000 ms, repeated without end (-1), at constant speed. The null check keeps a second
     * call from replacing an animation that may already be attached.
     */
    private void initRotateAnimation() {
        if (avatarAnimation != null) return;
        avatarAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        avatarAnimation.setDuration(30000);
        avatarAnimation.setRepeatCount(-1);
        avatarAnimation.setInterpolator(new LinearInterpolator());
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        // Both values are read first because they decide which radio button starts checked below.
        shapeType = PreferenceHelper.getShapeImgPlayer(this);
        playerTheme = PreferenceHelper.getPlayerTheme(this);

        Song currentSong = MusicPlayer.getCurrentSong();
        // A song flagged as having its own photo gets its cover from a path built from cursor id,
        // song id and photo name; otherwise the cover is read from the song's data. Both loaders
        // fall back to the default cover drawable.
        if (currentSong.getCphoto()) {
            String imgPath = MusicUtils.getSongCoverPath(currentSong.getCursorId(), currentSong.getId(), currentSong.getPhotoName());
            MusicUtils.loadCoverWithPreference(this, imgPath, R.drawable.ic_cover_song_default, ivAvatar);
        } else {
            MusicUtils.loadLocalCover(getContextRef(), currentSong.getData(), R.drawable.ic_cover_song_default, ivAvatar);
        }

        // Paints the screen from the current app theme before the shape controls are set up.
        updateTheme(findViewById(com.utility.R.id.container));
        // These setChecked calls run before the listener is attached, so they do not reach
        // onShapeChecked and the shape is applied here instead. The round shapes are posted to the
        // card so the radius is computed after layout. Square posts nothing and keeps the card's
        // layout radius.
        if (shapeType == PreferenceHelper.shapeTypeDefault) {
            mCardView.post(this::applyRotateRoundShape);
            rdRotateRound.setChecked(true);
        } else if (shapeType == PreferenceHelper.shapeTypeOne) {
            rdSquare.setChecked(true);
        } else {
            mCardView.post(this::applyRoundShape);
            rdRoundShape.setChecked(true);
        }

        // From here on, every checked change, including the programmatic one just below, goes to
        // onShapeChecked.
        layoutOption.setOnCheckedChangeListener(this::onShapeChecked);

        // THEME_4 hides the square option, and a stored square shape is switched to round. Because
        // the listener is attached by now, this also applies the round shape and logs the round
        // click event.
        if (playerTheme == PlayerTheme.THEME_4) {
            rdSquare.setVisibility(View.GONE);
            if (shapeType == PreferenceHelper.shapeTypeOne) {
                rdRoundShape.setChecked(true);
            }
        }

        tvSongTitle.setText(currentSong.title);
        tvSongArtist.setText(currentSong.artistName);
        Song nextSong = MusicPlayer.getNextSong();
        if (nextSong != null) {
            String nextSongDisplay = getString(R.string.str_next_song);
            // Renders as ">> " followed by the label and the quoted next title; for example, label
            // L and title T give >> L "T". With no next song the line is hidden.
            tv_item_song_next.setText(">> " + String.format("%s \"%s\"", nextSongDisplay, nextSong.title));
        } else {
            tv_item_song_next.setVisibility(View.GONE);
        }
    }

    /**
     * A radius of half the measured height plus one fully rounds the short sides. A 300 px tall
     * card gets 151, which turns a square card into a circle. Before layout the height is 0 and
     * the radius would be just 1, which is why callers post this to the card.
     */
    private void applyRotateRoundShape() {
        mCardView.setRadius((mCardView.getMeasuredHeight()) / 2f + 1);
        toggleAvatarAnimation(true);
    }

    private void applyRoundShape() {
        mCardView.setRadius((mCardView.getMeasuredHeight()) / 2f + 1);
    }

    /**
     * Square uses a small fixed corner radius of 8 and stops any rotation.
     */
    private void applySquareShape() {
        mCardView.setRadius(8f);
        toggleAvatarAnimation(false);
    }

    /**
     * Used when the user picks plain round: it sets the same radius as the initial round shape and
     * also clears any rotation left from the rotating option.
     */
    private void applyRoundShapeAnimated() {
        mCardView.setRadius((mCardView.getMeasuredHeight()) / 2f + 1);
        toggleAvatarAnimation(false);
    }

    /**
     * Only sets the radius; onShapeChecked starts the rotation for this option before posting
     * this.
     */
    private void applyRotateRoundShapeAnimated() {
        mCardView.setRadius((mCardView.getMeasuredHeight()) / 2f + 1);
    }

    /**
     * Round and square are matched by id. Any other id, which in this layout is the rotating
     * option, takes the default branch. Each case updates the pending shape and logs a click
     * event, but nothing is saved here.
     */
    private void onShapeChecked(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rd_round_shape:
                mCardView.post(this::applyRoundShapeAnimated);
                shapeType = PreferenceHelper.shapeTypeTwo;
                FirebaseEvents.logClickEvent(AudioPlayerShapeEv.ROUND);
                break;
            case R.id.rd_square:
                mCardView.post(this::applySquareShape);
                shapeType = PreferenceHelper.shapeTypeOne;
                FirebaseEvents.logClickEvent(AudioPlayerShapeEv.SQUARE);
                break;
            default:
                toggleAvatarAnimation(true);
                mCardView.post(this::applyRotateRoundShapeAnimated);
                shapeType = PreferenceHelper.shapeTypeDefault;
                FirebaseEvents.logClickEvent(AudioPlayerShapeEv.ROTATE_ROUND);
                break;
        }
    }

    /**
     * Starts the rotation only if it has not started yet or has ended, so repeated calls do not
     * restart a running spin from zero.
     */
    private void startAvatarAnimation() {
        if (avatarAnimation != null) {
            if (avatarAnimation.hasEnded() || !avatarAnimation.hasStarted()) {
                ivAvatar.startAnimation(avatarAnimation);
            }
        }
    }

    /**
     * Always clears the avatar's current animation first; when show is true, a new start is queued
     * 200 ms later on the handler. Does nothing while the avatar view is unbound.
     */
    private void toggleAvatarAnimation(boolean show) {
        if (ivAvatar != null) {
            ivAvatar.clearAnimation();
            if (show) {
                mHandler.postDelayed(this::startAvatarAnimation, 200);
            }
        }
    }

    @Override
    protected String getScreenName() {
        return "audio_player_shape";
    }

    @Override
    public void onUiResumed() {
        super.onUiResumed();
        // Bottom native ads appear only when AdsUtils allows them; the remote-config flag picks
        // the alternative or the regular ad.
        if (AdsUtils.shouldShowAds(this)) {
            if (AdsRemoteConfig.getInstance().isDisabledFeatureTwo()) {
                AdsModule.getInstance().showAlternativeBottomNativeAds(frBottomNativeAds);
            } else {
                AdsModule.getInstance().showBottomNativeAds(frBottomNativeAds);
            }
        }
    }

    @OnClick(R.id.iv_back)
    public void onBackButtonClicked() {
        // Finishes without storing shapeType, so the previewed shape is dropped.
        finish();
        FirebaseEvents.logClickEvent(AudioPlayerShapeEv.BACK);
    }

    @OnClick(R.id.bt_save)
    public void onSaveButtonClicked() {
        // Stores the shape, then posts IMAGE_SHAPE_CHANGED on the default EventBus so subscribers
        // can redraw the cover before this screen closes.
        PreferenceHelper.setShapeImgPlayer(getContextRef(), shapeType);
        EventBus.getDefault().post(new EventEnvelope(Event.IMAGE_SHAPE_CHANGED));
        finish();

        FirebaseEvents.logClickEvent(AudioPlayerShapeEv.SAVE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shape_of_image);
        // Views must be bound before initViews reads and writes them. The handler must exist
        // before initViews, because toggleAvatarAnimation posts to it.
        ButterKnife.bind(this);

        mHandler = new Handler(Looper.getMainLooper());
        initRotateAnimation();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Drops any delayed rotation start queued by toggleAvatarAnimation before teardown.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * A Theme with equal start and end colors paints root with that single color resource;
     * otherwise it uses a gradient built from both colors. A ThemeCustom gets the fixed theme_0
     * colors behind its loaded background image. The preview image gets the same treatment, and a
     * null root leaves everything unchanged.
     */
    @Override
    public void updateTheme(View root) {
        ThemeItem currentTheme = ThemeControl.getInstance().getCurrentThemeInfo();
        if (root == null) return;
        View appBar = root.findViewById(R.id.app_bar);
        if (appBar != null) {
            transparentStatusBar(appBar);
        }
        ImageView ivBgPreview = root.findViewById(R.id.iv_bg_preview);

        // apply theme to content area
        if (currentTheme instanceof Theme) {
            Theme theme = (Theme) currentTheme;
            // check if color start and end is the same
            if (theme.startColor == theme.endColor) {
                root.setBackgroundResource(theme.startColor);
                if (ivBgPreview != null) {
                    ivBgPreview.setImageResource(theme.startColor);
                }
            } else {
                root.setBackground(MusicUtils.createGradientBackground(this, theme.startColor, theme.endColor));
                if (ivBgPreview != null) {
                    ivBgPreview.setImageDrawable(MusicUtils.createGradientBackground(this, theme.startColor, theme.endColor));
                }
            }
        } else if (currentTheme instanceof ThemeCustom) {
            ThemeCustom themeCustom = (ThemeCustom) currentTheme;
            applyThemeBackground(root, R.color.theme_0_left, R.color.theme_0_right, R.color.theme_0_left);

            ImageView imageView = root.findViewById(com.yalantis.ucrop.R.id.iv_main_bg);
            if (imageView != null) {
                themeCustom.loadBackground(imageView);
            }
            ivBgPreview = findViewById(R.id.iv_bg_preview);
            if (ivBgPreview != null) {
                themeCustom.loadBackground(ivBgPreview);
            }
        }
    }
}
