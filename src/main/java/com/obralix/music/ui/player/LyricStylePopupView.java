/*
 * Builds the lyrics text-style panel that is shown inside a common dialog. It loads the saved size
 * and colour into a preview, and lets the user pick one of eight swatch colours or drag a seek bar
 * to set the size. Confirm notifies the StyleChangeListener and writes both values to
 * PreferenceHelper, while cancel only closes the dialog, so edits made before it are dropped.
 * Click events are logged for seeks, colour picks, confirm and cancel.
 */
package com.obralix.music.ui.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.firebase.events.screen_event.audio.AudioPlayerLyricEv;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.dialogutils.CommonDialogActionButtonOption;
import com.obralix.music.utils.dialogutils.CommonDialogOptions;

import analytics.FirebaseEvents;

import app.dialog.DialogUtils;

public class LyricStylePopupView extends FrameLayout {
    @BindView(R.id.sb_progress) SeekBar mSeekBar;
    @BindView(R.id.tv_preview) TextView tvPreview;
    @BindView(R.id.ll_colors_1) LinearLayout llColor1;
    @BindView(R.id.ll_colors_2) LinearLayout llColor2;

    /**
     * Colours for the four swatches of the first row, matched by index to llColor1's children and
     * to the events chosen in applyTextColor.
     */
    private final int[] primaryColors = {
            Color.WHITE,
            -1735646,
            -6397000,
            -5104869
    };
    /**
     * Colours for the four swatches of the second row, matched by index to llColor2's children.
     */
    private final int[] secondaryColors = {
            -11711155,
            -15365061,
            -14979918,
            -5262821
    };

    private final Context context;
    /**
     * textSize and textColor are the working values the panel edits; they reach preferences only
     * through saveStyle.
     */
    private int textSize;
    private int textColor;
    private StyleChangeListener styleChangeListener = null;
    /**
     * Records whether the last progress change came from the user, so onStopTrackingTouch logs one
     * seek event per drag and ignores programmatic changes.
     */
    private boolean userSeeking = false;

    public interface StyleChangeListener {
        void onStyleChanged(int textColor, int textSize);
    }

    public LyricStylePopupView(Context context) {
        super(context);
        this.context = context;
        // An activity context that implements the interface becomes the default listener;
        // setAfterStyleChange can replace it later.
        if (context instanceof StyleChangeListener) {
            styleChangeListener = (StyleChangeListener) context;
        }
        View v = LayoutInflater.from(context).inflate(R.layout.layout_dialog_lyrics_style, this);
        // Binding must follow the inflate, because initViews uses the bound fields straight away.
        ButterKnife.bind(this, v);
        initViews();
    }

    private void initViews() {
        textSize = PreferenceHelper.getLyricsTextSize(context);
        tvPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        textColor = PreferenceHelper.getLyricsTextColor(context);
        tvPreview.setTextColor(textColor);
        // Swatches are coloured and made clickable only when both rows have at least four
        // children; otherwise no swatch gets a listener.
        if (llColor1.getChildCount() > 3 && llColor2.getChildCount() > 3) {
            for (int i = 0; i < 4; i++) {
                CardView prMaxCardView = (CardView) llColor1.getChildAt(i);
                CardView scMaxCardView = (CardView) llColor2.getChildAt(i);
                if (prMaxCardView != null) {
                    int primaryColor = primaryColors[i];
                    prMaxCardView.setCardBackgroundColor(primaryColor);
                    prMaxCardView.setOnClickListener(v -> onPrimaryColorClicked(primaryColor, v));
                }
                if (scMaxCardView != null) {
                    int secondaryColor = secondaryColors[i];
                    scMaxCardView.setCardBackgroundColor(secondaryColor);
                    scMaxCardView.setOnClickListener(v -> onSecondaryColorClicked(secondaryColor, v));
                }
            }
        }
        // The seek bar is 0-based, with progress 0 standing for textSizeSmall and its max standing
        // for textSizeLarge.
        mSeekBar.setMax(PreferenceHelper.textSizeLarge - PreferenceHelper.textSizeSmall);
        // For example, a small size of 14 and a saved size of 18 give a starting progress of 4.
        mSeekBar.setProgress(textSize - PreferenceHelper.textSizeSmall);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                userSeeking = fromUser;
                // Only user moves change textSize, so the initial setProgress above leaves the
                // loaded size alone.
                if (fromUser) {
                    textSize = progress + PreferenceHelper.textSizeSmall;
                    tvPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (userSeeking) {
                    userSeeking = false;
                    FirebaseEvents.logClickEvent(AudioPlayerLyricEv.POPUP_TEXT_STYLE_SEEK);
                }
            }
        });
    }

    private void onPrimaryColorClicked(int color, View v) {
        applyTextColor(color);
    }

    private void onSecondaryColorClicked(int color, View v) {
        applyTextColor(color);
    }

    /**
     * Notifies the listener and saves before dismissing, so the dialog closes only after the new
     * style is stored.
     */
    private void onConfirmClicked(View v, Dialog dialog) {
        saveStyle();
        dialog.dismiss();
        FirebaseEvents.logClickEvent(AudioPlayerLyricEv.POPUP_TEXT_STYLE_CONFIRM);
    }

    /**
     * Static because it touches no panel state; the edited values are simply discarded.
     */
    private static void onCancelClicked(View v, Dialog dialog) {
        dialog.dismiss();
        FirebaseEvents.logClickEvent(AudioPlayerLyricEv.POPUP_TEXT_STYLE_CANCEL);
    }

    /**
     * Changes only the preview and the working colour, which is stored later on confirm. The event
     * is chosen by comparing against both arrays in order, and a colour that matches neither logs
     * nothing.
     */
    private void applyTextColor(int color) {
        this.textColor = color;
        tvPreview.setTextColor(textColor);
        AudioPlayerLyricEv audioPlayerLyricEv = null;
        if (primaryColors[0] == color) {
            audioPlayerLyricEv = AudioPlayerLyricEv.POPUP_TEXT_STYLE_WHITE;
        } else if (primaryColors[1] == color) {
            audioPlayerLyricEv = AudioPlayerLyricEv.POPUP_TEXT_STYLE_ORANGE;
        } else if (primaryColors[2] == color) {
            audioPlayerLyricEv = AudioPlayerLyricEv.POPUP_TEXT_STYLE_PURPLE;
        } else if (primaryColors[3] == color) {
            audioPlayerLyricEv = AudioPlayerLyricEv.POPUP_TEXT_STYLE_RED;
        } else if (secondaryColors[0] == color) {
            audioPlayerLyricEv = AudioPlayerLyricEv.POPUP_TEXT_STYLE_BLACK;
        } else if (secondaryColors[1] == color) {
            audioPlayerLyricEv = AudioPlayerLyricEv.POPUP_TEXT_STYLE_GREEN;
        } else if (secondaryColors[2] == color) {
            audioPlayerLyricEv = AudioPlayerLyricEv.POPUP_TEXT_STYLE_BLUE;
        } else if (secondaryColors[3] == color) {
            audioPlayerLyricEv = AudioPlayerLyricEv.POPUP_TEXT_STYLE_YELLOW;
        }
        if (audioPlayerLyricEv != null) {
            FirebaseEvents.logClickEvent(audioPlayerLyricEv);
        }
    }

    private void saveStyle() {
        // The listener can be null when the context did not implement the interface and none was
        // set; preferences are still written.
        if (styleChangeListener != null) {
            styleChangeListener.onStyleChanged(textColor, textSize);
        }
        PreferenceHelper.setLyricsTextColor(context, textColor);
        PreferenceHelper.setLyricsTextSize(context, textSize);
    }

    /**
     * Uses this view as the custom content of a dialog with confirm and cancel buttons, and a null
     * activity shows nothing. Each handler receives the clicked view and the dialog to dismiss.
     */
    public void show(BaseActivity activity) {
        if (activity == null) {
            return;
        }
        CommonDialogOptions.Builder builder = new CommonDialogOptions.Builder();
        builder.setTitleRes(R.string.str_lyric_txt_style)
                .setCustomView(this)
                .setActionButtonOptions(CommonDialogActionButtonOption.newPrimaryButton(activity,
                                R.string.confirm,
                                    this::onConfirmClicked),
                        CommonDialogActionButtonOption.newSecondaryButton(R.string.cancel, LyricStylePopupView::onCancelClicked));

        DialogUtils.showDialogFragment(activity, builder.build());
    }

    /**
     * Replaces any listener taken from the constructor context; passing null stops notifications,
     * but confirm still saves the preferences.
     */
    public void setAfterStyleChange(StyleChangeListener changeListener) {
        this.styleChangeListener = changeListener;
    }
}
