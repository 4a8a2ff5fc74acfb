/*
 * Builds the "new playlist" dialog, which collects a name and an optional square cover image, then
 * creates the playlist. buildDialog inflates the view, fills in a unique default name and wires
 * the cover tap to pick an image, crop it and store the cropped file path in coverPath through
 * activityResultListener. Create checks the name, creates the playlist through PlaylistPresenter
 * and moves the cover file to the playlist id. It then notifies a name listener, the created
 * listener, or, when neither is set, opens the new playlist. coverPath is shared state across
 * picking, cropping, creating and cancelling, and it is cleared by creating or cancelling.
 */
package app.playlist.action;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.PlaylistSort;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.BaseActivityUtils;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.dialogutils.CommonDialogActionButtonOption;
import com.obralix.music.utils.dialogutils.CommonDialogFragment;
import com.obralix.music.utils.dialogutils.CommonDialogOptions;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.yalantis.ucrop.UCrop;

import analytics.FirebaseEvents;
import app.di.AppModule;
import app.dialog.DialogUtils;
import app.playlist3.PlaylistPresenter;
import androidx.activity.result.ActivityResult;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class NewPlaylistDialog {
    private final BaseActivity activity;
    private final CompositeDisposable compositeDisposable;
    private String sourceScreen;
    private ImageView coverView;
    private OnPlaylistCreatedListener createdListener;
    /**
     * An empty value means no cover was chosen; it is set only by a crop result and cleared by
     * saveCover and resetCover.
     */
    private String coverPath = "";
    /**
     * Time of the last forced keyboard show, used by showKeyboard to skip repeat requests within
     * 500 ms.
     */
    private long lastSoftInputTime;
    /**
     * Registered in cropImage and removed in resetCover. It accepts only a crop output whose last
     * path segment is the temp cover name, so unrelated activity results leave coverPath
     * unchanged; loadCover then refreshes the image either way.
     */
    private final BaseActivity.ActivityResultListener activityResultListener = new BaseActivity.ActivityResultListener() {
        @Override
        public void handleActivityResult(int requestCode, int resultCode, Intent data) {
            Uri outputUri = null;
            try {
                outputUri = UCrop.getOutput(data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (outputUri != null && "new_playlist_cover_tmp".equals(outputUri.getLastPathSegment())) {
                File fileTmp = new File(MusicUtils.getPlaylistCoverPath("new_playlist_cover_tmp"));
                coverPath = fileTmp.getPath();
            }
            loadCover();
        }

        @Override
        public void release() {
            BaseActivityUtils.register(this);
        }
    };

    public NewPlaylistDialog(BaseActivity activity, CompositeDisposable compositeDisposable, String sourceScreen) {
        this.activity = activity;
        this.compositeDisposable = compositeDisposable;
        this.sourceScreen = sourceScreen;
    }


    /**
     * Skipped until a cover has been cropped and a dialog view exists.
     */
    private void loadCover() {
        if (!TextUtils.isEmpty(coverPath) && coverView != null) {
            MusicUtils.loadCoverWithPreference(
                    activity,
                    coverPath,
                    R.drawable.ic_cover_album_default,
                    coverView);
        }
    }

    /**
     * Any existing cover files for the id and for id plus "_tmp" are deleted first, so the rename
     * cannot collide. The temp file is then renamed to the playlist id in the same folder. The
     * playlist is flagged as having a custom photo and saved.
     */
    private void saveCover(Playlist playlist) {
        //remove old cover
        MusicUtils.deleteFileQuietly(MusicUtils.getPlaylistCoverPath(playlist.getId() + ""));
        MusicUtils.deleteFileQuietly(MusicUtils.getPlaylistCoverPath(playlist.getId() + "_tmp"));
        //update filename new cover path
        FileUtils.rename(coverPath, String.valueOf(playlist.getId()));
        coverPath = "";
        playlist.setCphoto(true);
        GreenDAOHelper daoHelper = AppModule.getInstance().getDaoHelper();
        daoHelper.updatePlayList(playlist);
    }

    private void resetCover() {
        coverPath = "";
        activity.removeActivityResultListener(activityResultListener);
    }

    /**
     * Takes the first free numbered name. With base name B and "B 1" and "B 2" already present,
     * index goes 1, 2, 3 and the result is "B 3". The loop makes at most 9999 checks, so index
     * tops out at 10000.
     */
    private String generateDefaultName() {
        String baseName = activity.getString(R.string.lbl_new_playlist);
        GreenDAOHelper daoHelper = AppModule.getInstance().getDaoHelper();
        List<Playlist> playlists = daoHelper.getPlaylistList(PlaylistSort.NAME, true, false);
        List<String> playlistNames = new ArrayList<>();
        for (Playlist playlist : playlists) {
            playlistNames.add(playlist.getPlaylistName());
        }

        int index = 1;
        for (int i = 0; i < 9999 && playlistNames.contains(String.format("%s %s", baseName, index)); i++) {
            index++;
        }

        return String.format("%s %s", baseName, index);
    }

    /**
     * The crop target is always the same temp file, so a new pick replaces any earlier uncropped
     * choice; any exception here, including a result with no data, is only printed.
     */
    private void onImagePicked(ActivityResult result) {
        try {
            Uri uri = result.getData().getData();
            if (uri != null) {
                File file = new File(MusicUtils.getPlaylistCoverPath("new_playlist_cover_tmp"));
                cropImage(uri, file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action callback of the privacy-policy dialog; it continues into the image picker.
     */
    private void onPickImageAction(MaterialDialog dialog, DialogAction dialogAction) {
        pickImage();
    }

    /**
     * When showPrivacyPolicy returns true, picking waits for that dialog's action; otherwise the
     * picker opens at once.
     */
    private void onCoverClick(EditText editText, View v) {
        KeyboardUtils.hideSoftInput(editText);
        if (!DialogUtils.showPrivacyPolicy(activity, (dialog, which) -> onPickImageAction(dialog, which), sourceScreen)) {
            pickImage();
        }

        FirebaseEvents.logPopupEvent(
                sourceScreen,
                "change_cover",
                "popup_add_new_playlist"
        );
    }

    private void openPlaylist(Playlist playlist) {
        FragmentNavigator.openPlaylistDetailsWithMode(activity, playlist, true);
    }

    /**
     * The steps stop early with a toast, leaving the dialog open, for an empty trimmed name or a
     * name already taken. On success the cover is saved only if one was cropped, and then the name
     * listener runs. After that the cover state is reset and the created listener is called, both
     * before dismissing. AddToPlaylistHelper relies on this order to clear its pending flag before
     * its dismiss listener fires. Only when neither listener is set does it open the new playlist,
     * after 250 ms.
     */
    private void onCreateClicked(EditText editText,
                                 String errorReturnTag,
                                 String errorDuplicateTag,
                                 OnPlaylistNameListener savePlaylistNameListener,
                                 View v,
                                 Dialog dialog) {
        FirebaseEvents.logPopupEvent(
                sourceScreen,
                "create",
                "popup_add_new_playlist"
        );

        PlaylistPresenter playlistPresenter = new PlaylistPresenter(activity);
        String newPlaylistName = editText.getText().toString().trim();

        if (newPlaylistName.isEmpty()) {
            MusicUtils.showToastRes(activity, R.string.str_msg_playlist_name_empty, errorReturnTag);
            return;
        }

        if (playlistPresenter.isPlaylistNameTaken(newPlaylistName)) {
            MusicUtils.showToastRes(activity, R.string.str_msg_playlist_name_exist, errorDuplicateTag);
            return;
        }

        Playlist playlist = playlistPresenter.createPlaylist(newPlaylistName);
        if (!TextUtils.isEmpty(coverPath)) {
            saveCover(playlist);
        }

        if (savePlaylistNameListener != null) {
            savePlaylistNameListener.onNameEntered(playlistPresenter, newPlaylistName);
        }

        UtilsLib.hideKeyboard(activity, editText);
        resetCover();
        if (createdListener != null) {
            createdListener.onPlaylistCreated(playlist);
        }

        dialog.dismiss();
        if (createdListener == null && savePlaylistNameListener == null) {
            // Show detail of new playlist, if no callback listener added, and user not has playing queue contents
            new Handler().postDelayed(() -> openPlaylist(playlist), 250);
        }
    }

    /**
     * Drops any cropped cover path and the crop result listener so the next dialog starts without
     * a cover.
     */
    private void onCancelClicked(EditText editText, View v, Dialog dialog) {
        UtilsLib.hideKeyboard(activity, editText);
        resetCover();

        FirebaseEvents.logPopupEvent(
                sourceScreen,
                "cancel",
                "popup_add_new_playlist"
        );
        dialog.dismiss();
    }


    /**
     * Losing focus hides the keyboard. Gaining focus shows it only if the activity is started and
     * not destroyed, the keyboard is not already visible, and more than 500 ms passed since the
     * last show. For example, focus at 1000 ms and again at 1300 ms shows it once.
     */
    private void showKeyboard(boolean hasFocus, View editText) {
        boolean ignore = !hasFocus;
        if (ignore) {
            KeyboardUtils.hideSoftInput(editText);
            return;
        }
        if (activity == null || !activity.isStarted() || activity.isDestroyed()) return;
        if (KeyboardUtils.isSoftInputVisible(activity)) return;
        if (lastSoftInputTime > 0 && System.currentTimeMillis() - lastSoftInputTime <= 500) return;
        KeyboardUtils.showSoftInput(editText);
        lastSoftInputTime = System.currentTimeMillis();
    }

    /**
     * Posting defers the keyboard call until the view has finished handling the focus change.
     */
    private void scheduleKeyboard(View editText, boolean hasFocus) {
        editText.post(() -> showKeyboard(hasFocus, editText));
    }

    private static void requestFocus(EditText editText) {
        if (editText != null) {
            editText.requestFocus();
        }
    }

    /**
     * Adds the queue to the playlist by name with the "queue saved" success message; the
     * Disposable is tracked in the shared composite.
     */
    private void savePlayingQueue(List<Song> playingQueue, String errorReturnTag, PlaylistPresenter presenter, String newPlaylistName) {
        Disposable disposable = MusicUtils.addSongsToPlaylist(
                activity,
                playingQueue,
                newPlaylistName,
                activity.getString(R.string.str_save_playing_queue_msg_success),
                errorReturnTag);
        if (compositeDisposable != null) {
            compositeDisposable.add(disposable);
        }
    }


    /**
     * Uses the MediaStore image picker when an app can handle it, and otherwise a GET_CONTENT
     * chooser for any image type; either result goes to onImagePicked.
     */
    private void pickImage() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (!MusicUtils.isIntentResolvable(activity, intent)) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent = Intent.createChooser(intent, activity.getString(R.string.str_select_photo));
            }
            activity.registerIntentResultCallback(result -> onImagePicked(result)).launch(intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    /**
     * Crops to a 1:1 ratio of at most 512 by 512. The result listener is added before the crop
     * starts so its result reaches activityResultListener.
     */
    private void cropImage(Uri source, File photoFile) {
        UCrop uCrop = UCrop.of(source, Uri.fromFile(photoFile));
        uCrop.withMaxResultSize(512, 512)
                .withAspectRatio(1, 1);
        activity.addActivityResultListener(activityResultListener);
        activity.buildCropIntent(uCrop);
        uCrop.start(activity);
    }

    public void setListener(OnPlaylistCreatedListener listener) {
        createdListener = listener;
    }

    /**
     * Entry point without a name listener, so after creating, the created listener or the playlist
     * details screen follows.
     */
    public CommonDialogFragment createDialog() {
        return buildDialog(null, "plf1", "plf2");
    }

    /**
     * Each call inflates a new view and replaces coverView, so loadCover and crop results update
     * only the latest dialog. A cover already held in coverPath is shown at once. Returns null if
     * showing the dialog throws.
     */
    public CommonDialogFragment buildDialog(OnPlaylistNameListener savePlaylistNameListener,
                                            String errorReturnTag,
                                            String errorDuplicateTag) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.view_add_new_playlist, null);
        EditText editText = dialogView.findViewById(R.id.et_playlist_name);
        coverView = dialogView.findViewById(R.id.iv_playlist_art);
        coverView.setOnClickListener(view -> onCoverClick(editText, view));
        editText.setText(generateDefaultName());
        editText.selectAll();
        loadCover();

        CommonDialogOptions.Builder builder = new CommonDialogOptions.Builder();
        builder.setTitleRes(R.string.str_btn_add_new_playlist)
                .setCancelable(false)
                .setCustomView(dialogView)
                .setActionButtonOptions(
                        CommonDialogActionButtonOption.newPrimaryButton(
                                MusicUtils.getThemeColor(activity, R.attr.home_accent_color),
                                R.string.action_create,
                                (v, dialog) ->
                                        onCreateClicked(
                                                editText,
                                                errorReturnTag,
                                                errorDuplicateTag,
                                                savePlaylistNameListener,
                                                v,
                                                dialog)),
                        CommonDialogActionButtonOption.newSecondaryButton(
                                R.string.cancel,
                                (v, dialog) ->
                                        onCancelClicked(
                                                editText,
                                                v,
                                                dialog))
                );
        try {
            // The delayed focus request fires the focus listener, which in turn shows the keyboard
            // once the dialog is up.
            editText.setOnFocusChangeListener((view, hasFocus) -> scheduleKeyboard(view, hasFocus));
            editText.postDelayed(() -> requestFocus(editText), 150);
            return DialogUtils.showDialogFragment(activity, builder.build());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return null;
    }

    /**
     * Creates the playlist and then saves the given queue into it by name; a created listener set
     * earlier still runs as well.
     */
    public void savePlaylistQueue(List<Song> playingQueue, String errorReturnTag) {
        buildDialog(
                (presenter, newPlaylistName) -> savePlayingQueue(playingQueue, errorReturnTag, presenter, newPlaylistName),
                "pqa1",
                "pqa2");
    }

    public interface OnPlaylistCreatedListener {
        void onPlaylistCreated(Playlist playlist);
    }

    public interface OnPlaylistNameListener {
        void onNameEntered(PlaylistPresenter playlistPresenter, String newPlaylistName);
    }
}
