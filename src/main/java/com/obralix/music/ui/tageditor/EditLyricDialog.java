/*
 * Hosts a lyric editor for one song inside a MaterialDialog. show2 builds the dialog, and when it
 * appears loadLyricAsync reads the song and its lyric on an IO thread, then fills the EditText on
 * the main thread. The song and originalLyric fields filled by that load are later read by the
 * save and search actions. Save writes a new Lyric through the DAO helper only when the trimmed
 * text differs from the loaded one. The disposables are cleared in onDestroy so a late load result
 * is dropped.
 */
package com.obralix.music.ui.tageditor;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Lyric;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.screen_event.audio.AudioPlayerLyricEv;
import com.obralix.music.utils.file.FileUtils;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import app.di.AppModule;
import app.dialog.DialogUtils;
import app.ui.lifecycle.BaseLifeCycleView;
import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;

/**
 * Ties this view's lifecycle hooks to the dialog it sits in; the song id must be set before the
 * dialog is shown, because loading starts from the show listener.
 */
public class EditLyricDialog extends BaseLifeCycleView {

    @BindView(R.id.ed_lyric_content)
    EditText edLyricContent;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    private SongUpdateListener callback;
    private long songId;
    private MaterialDialog materialDialog;
    /**
     * Starts as "" so the unchanged check has a value before the load finishes; it is replaced
     * with the stored lyric, with null turned into "".
     */
    private String originalLyric = "";
    /**
     * Null until the background load runs; search, save and getSongPaths treat a null song as
     * nothing to act on.
     */
    private Song song;
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @Override
    public void onCreate() {
        ButterKnife.bind(this, LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_lyric, this, true));
    }

    public EditLyricDialog(Context context) {
        super(context);
    }

    private EditLyricDialog setSongId(long id) {
        this.songId = id;
        return this;
    }

    private void setMaterialDialog(MaterialDialog materialDialog) {
        this.materialDialog = materialDialog;
    }

    public static MaterialDialog show2(AppCompatActivity context, long songId, SongUpdateListener callback) {
        MaterialDialog.Builder builder = DialogUtils.createDialogBuilder(context);
        EditLyricDialog lyricDialog = new EditLyricDialog(context).setSongId(songId);
        // autoDismiss(false) keeps the dialog open after clicks, so every close goes through
        // dismissDialog.
        builder.customView(lyricDialog, true).autoDismiss(false);
        MaterialDialog materialDialog = builder.show();
        lyricDialog.setMaterialDialog(materialDialog);
        // Loading waits until the dialog is visible, so the lyric lands in an already-attached
        // editor.
        materialDialog.setOnShowListener(dialog -> {
            lyricDialog.loadLyricAsync();
            EventBus.getDefault().post(Event.DIALOG_SHOWING);
        });

        if (materialDialog.getWindow() != null) {
            materialDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable._bg_dialog));
        }
        // The null check covers the case where the search view is not bound yet; a remote flag
        // picks VISIBLE or GONE.
        if (lyricDialog.ivSearch != null) {
            lyricDialog.ivSearch.setVisibility(AdsRemoteConfig.getInstance().isShowSearchOnlineButton() ? VISIBLE : GONE);
        }
        // Set after show, but the search and save actions that read it only run on later user
        // clicks.
        lyricDialog.callback = callback;
        return materialDialog;
    }

    /**
     * Runs on the IO scheduler: looks up the song by id, stores it in the field, and emits its
     * lyric or "" when there is none.
     */
    private void loadLyric(SingleEmitter<String> emitter) {
        final Song queryItem = AppModule.getInstance().getDaoHelper().getSong(songId);
        song = queryItem;
        String lyric = MusicUtils.getLyricForSong(queryItem);
        lyric = lyric != null ? lyric : "";
        originalLyric = lyric;
        // Skips the emit when the subscription was already disposed, for example after onDestroy
        // cleared it.
        if (!emitter.isDisposed()) {
            emitter.onSuccess(lyric);
        }
    }

    public EditLyricDialog loadLyricAsync() {
        // The load runs on Schedulers.io() and the result comes back on the main thread, where the
        // views may be touched.
        Single.<String>create(emitter -> loadLyric(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Keeping the Disposable lets onDestroy cancel a load still in flight.
                disposables.add(d);
            }

            @Override
            public void onSuccess(String lyric) {
                // If the view has been unbound, the result is dropped and the editor is left
                // alone.
                if (edLyricContent != null) {
                    originalLyric = lyric;
                    edLyricContent.setText(lyric);
                    // Puts the cursor after the last character so typing continues the loaded
                    // text.
                    edLyricContent.setSelection(edLyricContent.getText().length());
                    // Attached only after setText, so the filled-in lyric itself does not fire the
                    // watcher.
                    listenerChangeEditText();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
        return this;
    }

    @Override
    public void onDestroy() {
        try {
            materialDialog = null;
            // The try block keeps an exception from FileUtils.cleanUp from stopping the disposable
            // clearing and super.onDestroy below.
            FileUtils.cleanUp();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        disposables.clear();
        super.onDestroy();
    }

    /**
     * Returns zero or one path: the loaded song's data field, or an empty list before the song is
     * known.
     */
    protected List<String> getSongPaths() {
        List<String> songs = new ArrayList<>(1);
        if (song != null)
            songs.add(song.data);
        return songs;
    }

    // Listen to change EditText
    private void listenerChangeEditText() {
        // Caps input at 4000 characters.
        edLyricContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4000)});
        edLyricContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edLyricContent != null && getContext() != null) {
                    String data = edLyricContent.getText().toString().trim();
                    // The filter already caps the raw text at 4000, so this warning fires only
                    // when the trimmed text reaches that cap, for example 4000 characters with no
                    // leading or trailing whitespace.
                    if (data.length() >= 4000) {
                        Toast.makeText(getContext(), R.string.lyric_to_long, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * One handler serves all five buttons; each case runs its action first and then logs a click
     * event.
     */
    @OnClick({R.id.tv_discard, R.id.tv_save, R.id.iv_copy_paste, R.id.iv_clear, R.id.iv_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear:
                clearText();
                FirebaseEvents.logClickEvent(AudioPlayerLyricEv.POPUP_LYRICS_EDIT_CLEAR);
                break;
            case R.id.iv_copy_paste:
                pasteFromClipboard();
                FirebaseEvents.logClickEvent(AudioPlayerLyricEv.POPUP_LYRICS_EDIT_PASTE);
                break;
            case R.id.tv_discard:
                dismissDialog();
                FirebaseEvents.logClickEvent(AudioPlayerLyricEv.POPUP_LYRICS_EDIT_DISCARD);
                break;
            case R.id.tv_save:
                saveEditedLyric();
                FirebaseEvents.logClickEvent(AudioPlayerLyricEv.POPUP_LYRICS_EDIT_SAVE);
                break;
            case R.id.iv_search:
                searchLyric();
                FirebaseEvents.logClickEvent(AudioPlayerLyricEv.POPUP_LYRICS_EDIT_SEARCH);
                break;
            default:
                break;
        }
    }

    private void pasteFromClipboard() {
        String data = MusicUtils.getClipboardText(getContext());
        // Empty or null clipboard text is skipped; otherwise it is added at the end of the text,
        // not at the cursor.
        if (!TextUtils.isEmpty(data))
            edLyricContent.append(data);
    }

    private void searchLyric() {
        // Hands the song to the callback and closes the dialog, even when the song or callback is
        // missing.
        if (song != null && callback != null) {
            callback.onSongSelected(song);
        }
        dismissDialog();
    }

    private void clearText() {
        edLyricContent.setText("");
    }

    private void saveEditedLyric() {
        // With no callback the save button does nothing; the dialog stays open.
        if (callback != null) {
            String input = edLyricContent.getText().toString().trim();
            // Example: a stored "la la\n" and an edited "la la" are equal once trimmed, so the
            // dialog just closes and nothing is written.
            if (!isLyricUnchanged(originalLyric, input)) {
                saveLyric2(input);
            } else {
                dismissDialog();
            }
        }
    }

    private void dismissDialog() {
        if (materialDialog != null && materialDialog.isShowing()) {
            materialDialog.dismiss();
        }
    }

    private void saveLyric2(String input) {
        if (input == null) {
            callback.onDismiss2();
            return;
        }
        // Writes only for a loaded song whose id is not -1; every branch calls onDismiss2, and
        // this path does not call dismissDialog itself.
        if (song != null && song.getId() != -1L) {
            callback.onDismiss2();
            // The Lyric is built from the song's key mapping, the trimmed text and the song id as
            // a string.
            AppModule.getInstance().getDaoHelper().saveLyric(new Lyric(song.getKeyMapping(), input, String.valueOf(song.getId())));
        } else {
            callback.onDismiss2();
        }
    }

    // check 2 lyric unchanged
    private boolean isLyricUnchanged(String lyricOriginal, String lyricNew) {
        // A null original counts as changed, so any input is saved.
        if (lyricOriginal == null) {
            return false;
        }
        return TextUtils.equals(lyricOriginal.trim(), lyricNew.trim());
    }

}
