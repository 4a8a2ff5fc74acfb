/*
 * Shows a song's title, album, artist, path, file size, genre and duration in a bottom sheet, with
 * Edit and OK buttons. show puts the song and screen name into the fragment arguments under the
 * shared "BottomSheetInfo" tag. onCreate restores them into fields, and setupViews binds them to
 * the views. Edit logs an analytics event, opens the tag editor for the song and then dismisses
 * the sheet. OK dismisses first and then logs. Only Edit is gated by MusicUtils.allowClick, so
 * repeated OK taps are not filtered.
 */
package bottomsheet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.file.FileUtils;

import java.io.File;

import analytics.FirebaseEvents;
import app.ui.sheet.BaseBottomSheetFragment;

public class SongInfoDialog extends BaseBottomSheetFragment {

    private Song song;
    private String screenName;

    private void onEditClicked(View v) {
        // When allowClick refuses, nothing happens: no log, no navigation, and the sheet stays
        // open.
        if (!MusicUtils.allowClick())
            return;
        FirebaseEvents.logPopupEvent(screenName, "edit", "popup_info");
        // Open Tag Editor
        FragmentNavigator.openTagEditor((BaseActivity) getContext(), song);
        dismiss();
    }

    private void onOkClicked(View v) {
        dismiss();
        FirebaseEvents.logPopupEvent(screenName, "ok", "popup_info");
    }

    public static SongInfoDialog show(AppCompatActivity activity, Song song, String screenName) {
        // The tag is shared with FolderInfoDialog, so any open info sheet blocks this one and null
        // is returned.
        if (activity == null || activity.getSupportFragmentManager().findFragmentByTag("BottomSheetInfo") != null)
            return null;
        SongInfoDialog dialog = new SongInfoDialog();
        Bundle data = new Bundle();
        // The song travels as a Parcelable under the key onCreate looks for.
        data.putParcelable("EXTRA_SONG_OBJ", song);
        data.putString("EXTRA_SCREEN_NAME", screenName);
        dialog.setArguments(data);
        dialog.show(activity.getSupportFragmentManager(), "BottomSheetInfo");
        return dialog;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bottom_sheet_file_info;
    }

    @Override
    protected void setupData(Bundle extras) {

    }

    @Override
    protected void setupViews(View root) {
        // Without a song, the views keep their layout defaults and neither button gets a listener.
        if (song == null)
            return;
        TextView tvSongName = root.findViewById(R.id.tv_song_name);
        TextView tvAlbumName = root.findViewById(R.id.tv_album_name);
        TextView tvArtistName = root.findViewById(R.id.tv_artist_name);
        TextView tvLocation = root.findViewById(R.id.tv_location);
        TextView tvFileSize = root.findViewById(R.id.tv_file_size);
        TextView tvGenre = root.findViewById(R.id.tv_genre);
        TextView tvDuration = root.findViewById(R.id.tv_duration);
        TextView tvEdit = root.findViewById(R.id.tv_edit);
        TextView tvOk = root.findViewById(R.id.tv_ok);

        tvSongName.setText(song.title);
        tvAlbumName.setText(song.albumName);
        tvArtistName.setText(song.artistName);
        tvLocation.setText(song.data);
        // The size is read from the file at song.data. File.length() returns 0 for a missing file,
        // so a moved song shows the formatted size of zero.
        tvFileSize.setText(FileUtils.formatFileSize(new File(song.data).length()));
        // A null genre falls back to the localized "unknown" string. The other text fields are set
        // even when null.
        if (song.genreName != null) {
            tvGenre.setText(song.genreName);
        } else {
            tvGenre.setText(getString(R.string.str_unknown));
        }
        // getDuration() is passed to MusicUtils.formatDuration for display.
        tvDuration.setText(MusicUtils.formatDuration(song.getDuration()));
        tvEdit.setOnClickListener(v -> onEditClicked(v));
        tvOk.setOnClickListener(v -> onOkClicked(v));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Missing keys leave song or screenName null, and setupViews handles a null song by
        // returning early.
        if (bundle != null && bundle.containsKey("EXTRA_SONG_OBJ")) {
            song = bundle.getParcelable("EXTRA_SONG_OBJ");
        }

        if (null != bundle && bundle.containsKey("EXTRA_SCREEN_NAME")) {
            screenName = bundle.getString("EXTRA_SCREEN_NAME");
        }
    }
}
