/*
 * Builds the two lyric dialogs used by the player: a bottom-sheet intro about importing lyrics,
 * and a search form whose title and artist fields feed a LyricSearchListener. In the search
 * dialog, text watchers on both fields call hasInput after each edit to enable or dim the search
 * button. A click reads the trimmed fields, calls onSearch and then dismisses the dialog, and any
 * dismissal reports onDismiss. When the dialog shows, it posts an EventBus notice and, 100 ms
 * later, fakes a tap on the title field so that field takes focus with the cursor at the end.
 */
package com.obralix.music.ui.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import analytics.FirebaseEvents;
import bottomsheet.BottomMenuDialogFactory;

import com.blankj.utilcode.util.ConvertUtils;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.screen_event.audio.AudioPlayerLyricEv;
import com.obralix.music.firebase.events.screen_event.audio.AudioSearchLyricBrowser;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.DeviceUtils;
import com.obralix.music.utils.bottommenu.BottomMenuOptions;
import com.obralix.music.utils.bottommenu.model.BottomMenuActionButtonOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemCustomViewOption;
import com.obralix.music.utils.bottommenu.ui.CommonBottomMenuDialog;
import com.utility.DebugLog;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LyricDialogs {
    /**
     * Package-visible wrapper that the text watchers call after each edit; its result sets both
     * the enabled state and the alpha of the search button.
     */
    static boolean hasInput(EditText etTitle, EditText etArtist, String initTitle, String initArtist) {
        return hasAnyInput(etTitle, etArtist, initTitle, initArtist);
    }

    private static boolean hasAnyInput(EditText etTitle, EditText etArtist, String initTitle, String initArtist) {
        // With a missing field there is nothing to search, so the result is false and the button
        // ends up disabled.
        if (etTitle == null || etArtist == null) {
            return false;
        }

        // Trimming makes whitespace-only fields count as empty: spaces in both fields give false,
        // while "a" in either field gives true.
        String artist = etArtist.getText().toString().trim();
        String title = etTitle.getText().toString().trim();

        // enabled as soon as either field has text
        return !(artist.isEmpty() && title.isEmpty());
    }

    /**
     * Inflates the intro view and ties its checkbox to the stored preference. It then wraps the
     * view as the single custom item of a bottom menu with one OK button and returns the dialog
     * without showing it.
     */
    public static CommonBottomMenuDialog createIntroDialog(final AppCompatActivity activity) {
        View dialogContent = LayoutInflater.from(activity).inflate(R.layout.dialog_intro_import_lyric, null);
        CheckBox checkBox = dialogContent.findViewById(io.paperdb.R.id.checkbox);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onLyricHintCheckChanged(activity, buttonView, isChecked));

        BottomMenuOptions.BottomMenuOptionsBuilder optionsBuilder = new BottomMenuOptions.BottomMenuOptionsBuilder();
        optionsBuilder.setTitle(R.string.str_lyric_how_to_import);
        optionsBuilder.setBottomMenuItems(Collections.singletonList(BottomMenuItemCustomViewOption.newInstance(dialogContent)))
                .setPositiveButton(BottomMenuActionButtonOption.newLabelButton(R.string.str_ok,
                (view, dialog, selectedItemOptions, selectedItemCustomViewOptions) -> onIntroOkClicked(view, dialog, selectedItemOptions, selectedItemCustomViewOptions)));

        return BottomMenuDialogFactory.createForActivity(activity, optionsBuilder.build());
    }

    private static void onLyricHintCheckChanged(AppCompatActivity activity, CompoundButton buttonView, boolean isChecked) {
        // The stored flag is the inverse of the checkbox: ticking stores false and unticking
        // stores true. Each change also logs its own click event.
        PreferenceHelper.setShowImportLyricsDialog(activity, !isChecked);
        FirebaseEvents.logClickEvent(isChecked ? AudioSearchLyricBrowser.POPUP_LYRICS_IMPORT_LYRICS_NEVER_AGAIN_CHECKED : AudioSearchLyricBrowser.POPUP_LYRICS_IMPORT_LYRICS_NEVER_AGAIN_UNCHECKED);
    }

    private static void onIntroOkClicked(View view, Dialog dialog, List selectedItemOptions, List selectedItemCustomViewOptions) {
        // OK only closes the dialog and logs. The checkbox preference was already saved as it
        // changed, so nothing else is committed here.
        dialog.dismiss();
        FirebaseEvents.logClickEvent(AudioSearchLyricBrowser.POPUP_LYRICS_IMPORT_LYRICS_OK);
    }

    /**
     * Builds, shows and returns the search dialog. The activity supplies the inflater, the screen
     * width and the ads check, and the initial title and artist prefill the fields.
     */
    public static Dialog createSearchDialog(final AppCompatActivity optionDialog, final String initTitle, final String initArtist, LyricSearchListener listener) {
        View content = LayoutInflater.from(optionDialog).inflate(R.layout.custom_lyric_song_info, null);
        // 8 dp converted to pixels; at density 2 this is 16 px, which makes the bottom padding
        // below 24 px.
        final int padding = ConvertUtils.dp2px(8);

        final EditText etArtist = content.findViewById(R.id.et_artist);
        final EditText etTitle = content.findViewById(R.id.et_title);

        final ViewGroup viewAdsContainer = content.findViewById(R.id.fr_ad_container);
        final View tvSearchOnline = content.findViewById(R.id.tv_search_online);

        // change margin
        LinearLayoutCompat.LayoutParams margin = (LinearLayoutCompat.LayoutParams) content.findViewById(R.id.view_line).getLayoutParams();
        // Unlike the padding, this margin is a raw pixel value, not converted from dp.
        margin.topMargin = 10;

        // change padding
        content.findViewById(R.id.content_view).setPadding(padding, padding, padding, (int) (padding * 1.5f));

        // The fields are filled before the watchers are attached, so these calls do not run the
        // enable check. The button keeps its layout state until the first edit.
        etArtist.setText(initArtist);
        etTitle.setText(initTitle);

        // Both fields share the same watcher body, so editing either one re-evaluates the combined
        // input.
        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean hasInput = hasInput(etTitle, etArtist, initTitle, initArtist);
                tvSearchOnline.setEnabled(hasInput);
                // A disabled button stays visible but is drawn at half opacity.
                tvSearchOnline.setAlpha(hasInput ? 1f : 0.5f);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        etArtist.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean hasInput = hasInput(etTitle, etArtist, initTitle, initArtist);
                tvSearchOnline.setEnabled(hasInput);
                tvSearchOnline.setAlpha(hasInput ? 1f : 0.5f);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        Dialog optionsDialog = new Dialog(optionDialog, R.style.Dialog);
        optionsDialog.setTitle(R.string.v2_search_lyrics_online);
        optionsDialog.setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        optionsDialog.setCancelable(true);
        content.setBackgroundColor(Color.TRANSPARENT);
        // All window styling is skipped when the dialog has no window.
        if (optionsDialog.getWindow() != null) {
            optionsDialog.getWindow().setBackgroundDrawableResource(R.drawable._bg_dialog_lyric);
            optionsDialog.getWindow().setDimAmount(0.8f);
            // The width is the screen width less 16 dp per side; a 1080 px screen at density 3
            // gives 1080 - 96 = 984 px.
            optionsDialog.getWindow().setLayout(DeviceUtils.getScreenWidth(optionDialog) - ConvertUtils.dp2px(32), ViewGroup.LayoutParams.WRAP_CONTENT);
            optionsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        tvSearchOnline.setOnClickListener(v -> {
            onSearchOnlineClicked(etArtist, etTitle, listener, optionsDialog, v);
        });

        // Ads load into the container only when AdsUtils allows them for this activity; otherwise
        // the container stays empty.
        if (AdsUtils.shouldShowAds(optionDialog)) {
            AdsModule.getInstance().showAdInContainer(viewAdsContainer, null);
        }

        // This fires both after a search click and after a cancel, so a search is followed by
        // onDismiss as well.
        optionsDialog.setOnDismissListener(dialog -> onSearchDialogDismissed(listener, dialog));

        optionsDialog.setOnShowListener(dialog -> onSearchDialogShown(etTitle, dialog));

        // A failed show is only logged, and the dialog is still returned, so callers cannot assume
        // it is visible.
        try {
            optionsDialog.show();
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }

        return optionsDialog;
    }

    private static void onSearchOnlineClicked(EditText etArtist, EditText etTitle, LyricSearchListener listener, Dialog optionsDialog, View v) {
        final String artist = etArtist.getText().toString().trim();
        final String title = etTitle.getText().toString().trim();

        // onSearch runs before the dismiss, so the listener gets the query before its onDismiss
        // callback.
        if (listener != null)
            listener.onSearch(title, artist);

        if (optionsDialog.isShowing())
            optionsDialog.dismiss();

        FirebaseEvents.logClickEvent(AudioPlayerLyricEv.POPUP_LYRICS_SEARCH_ONLINE);
    }

    private static void onSearchDialogDismissed(LyricSearchListener listener, DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    private static void onSearchDialogShown(EditText etTitle, DialogInterface dialog) {
        // The delay lets the dialog lay out first; simulateTap reads the field's width, which is
        // zero before layout.
        etTitle.postDelayed(() -> tapEditTextDelayed(etTitle), 100);
        // Posted every time the dialog shows, for subscribers on the default EventBus.
        EventBus.getDefault().post(Event.DIALOG_SHOWING);
    }

    private static void tapEditTextDelayed(EditText etTitle) {
        simulateTap(etTitle);
    }

    // Simulates a tap at the end of the field so the cursor lands there and the keyboard opens
    private static void simulateTap(EditText editText) {
        if (editText != null) {
            // The up event is stamped 50 ms after the down event, so the pair reads as a short
            // press.
            long upTime = SystemClock.uptimeMillis();
            // Coordinates are local to the view: the right edge on the top row, for example (600,
            // 0) for a field 600 px wide.
            float x = editText.getWidth();
            float y = 0f;
            final MotionEvent downEvent = MotionEvent.obtain(upTime, upTime, MotionEvent.ACTION_DOWN, x, y, 0 /*metaState*/);
            editText.dispatchTouchEvent(downEvent);
            upTime = upTime + 50;
            final MotionEvent upEvent = MotionEvent.obtain(upTime, upTime, MotionEvent.ACTION_UP, x, y, 0 /*metaState*/);
            editText.dispatchTouchEvent(upEvent);

            // Puts the cursor at the end, whatever offset the synthetic tap produced.
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Callback for the search dialog: onSearch receives the trimmed title and then the artist, and
     * onDismiss fires on every close.
     */
    public interface LyricSearchListener {
        void onSearch(String title, String artist);

        void onDismiss();
    }
}
