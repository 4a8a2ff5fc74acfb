/*
 * Lets the user replace or reset one cover image, picked from the intent as a song, playlist,
 * album or artist cover. onCreate resolves the target into coverFile and shows it, and every
 * action then works on that one file. A phone photo is copied to the cache, uCrop writes its crop
 * over coverFile, and onActivityResult closes the screen through finishWith(1). Revert deletes the
 * file and closes through finishWith(0). finishWith posts change events by coverType and, for a
 * song edited in place, updates its stored record.
 */
package com.obralix.music.ui.tageditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.tageditor.searchOnline.SearchOnlineCoverFragment;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.MusicUtils;
import com.toh.mp3.music.player.R;
import com.utility.DebugLog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.di.AppModule;
import app.events.EventEnvelope;
import org.greenrobot.eventbus.EventBus;

/**
 * Cover screen: a picture from the phone is copied to the cover file, cropped through uCrop and
 * applied; "revert" deletes the cover file. For a song opened with SAVE_COVER_TO_TEMP the result
 * goes back as EDIT_COVER_ACTION (1 new cover, 0 reset to default).
 */
public class ActivityChangeCover extends BaseActivity {
    Toolbar toolbarEditLyrics;
    LinearLayout llBannerBottom;
    TextView tvTitle;
    TextView tvArtist;
    View tv_revert_default;
    TextView tvSearchOnline;
    TextView tv_use_phone_photo;
    TextView tv_song_names;
    CheckBox cb_apply_to_songs;
    ImageView ivItemSongAvatar;

    /**
     * Set only once onCreate has resolved a path, and read by every action afterwards; the public
     * setter lets other code redirect it.
     */
    private File coverFile;
    /**
     * 0, the default when the extra is absent, means a song, 2 means a playlist, and anything else
     * is read as an album or artist object. finishWith treats only 1 as album/artist.
     */
    private int coverType;
    /**
     * Non-null only for coverType 0 when the database has a song with the given id.
     */
    private Song song;

    /**
     * Registered as a field so registration happens before the activity starts, which the result
     * API requires.
     */
    private final ActivityResultLauncher<String> pickLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(), this::onPhotoPicked);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_cover);
        ButterKnife.bind(this);
        toolbarEditLyrics.setNavigationOnClickListener(v -> finish());
        cb_apply_to_songs.setVisibility(View.GONE);
        tv_song_names.setVisibility(View.GONE);

        Intent intent = getIntent();
        coverType = intent.getIntExtra("EDIT_COVER_TYPE_KEY", 0);
        String path = null;
        if (coverType == 0) {
            song = AppModule.getInstance().getDaoHelper().getSong(intent.getLongExtra("LONG_SONG_ID_KEY", -1L));
            if (song != null) {
                tvTitle.setText(song.getTitle());
                tvArtist.setText(song.getArtistName());
                // With SAVE_COVER_TO_TEMP the cover goes to a photo path keyed by the song id.
                // finishWith then leaves the stored song untouched and only returns the action.
                path = intent.getBooleanExtra("SAVE_COVER_TO_TEMP", false)
                        ? MusicUtils.getPhotoCoverPath(song.getId() + "")
                        : MusicUtils.getSongCoverPath(song.getCursorId(), song.getId(), song.getPhotoName());
            }
        } else if (coverType == 2) {
            path = MusicUtils.getPlaylistCoverPath(String.valueOf(intent.getLongExtra("EDIT_COVER_PLID", -1L)));
        } else {
            // An object that is neither Album nor Artist leaves path null, and the screen closes
            // below.
            Parcelable item = intent.getParcelableExtra("EDIT_COVER_OBJ");
            if (item instanceof Album) {
                tvTitle.setText(((Album) item).getAlbumName());
                path = MusicUtils.getAlbumCoverPath(((Album) item).getAlbumName());
            } else if (item instanceof Artist) {
                tvTitle.setText(((Artist) item).getArtistName());
                path = MusicUtils.getArtistCoverPath(((Artist) item).getArtistName());
            }
        }
        // Returning before the listeners are set means no action can run without a coverFile.
        if (path == null) {
            finish();
            return;
        }
        coverFile = new File(path);
        showCover();
        tv_use_phone_photo.setOnClickListener(v -> pickLauncher.launch("image/*"));
        tv_revert_default.setOnClickListener(v -> revertDefault());
        tvSearchOnline.setOnClickListener(v -> searchOnline());
    }

    /** Opens the online cover search for the shown name; its crop result comes back here. */
    private void searchOnline() {
        // For playlist covers neither text view is set, so the query is whatever the layout holds.
        // Blank text trims to empty and nothing opens.
        String query = (tvTitle.getText() + " " + tvArtist.getText()).trim();
        if (query.isEmpty()) return;
        SearchOnlineCoverFragment fragment = new SearchOnlineCoverFragment();
        Bundle args = new Bundle();
        args.putString("query", query);
        fragment.setArguments(args);
        FragmentNavigator.addFragment(this, fragment, android.R.id.content, false, true);
    }

    public File getCoverFile() {
        return coverFile;
    }

    public void setCoverFile(File coverFile) {
        this.coverFile = coverFile;
    }

    private void showCover() {
        if (coverFile.exists()) {
            // ImageView ignores a Uri equal to its current one, so clearing first forces a reload
            // after the file was rewritten in place.
            ivItemSongAvatar.setImageURI(null);
            ivItemSongAvatar.setImageURI(Uri.fromFile(coverFile));
        } else {
            ivItemSongAvatar.setImageResource(R.drawable.ic_cover_song_default);
        }
    }

    /** Copies the picked picture to the cover file, then crops it in place to a 512px square. */
    private void onPhotoPicked(Uri uri) {
        if (uri == null) return;
        // A fixed name, so each pick overwrites the previous copy.
        File source = new File(getCacheDir(), "cover_pick");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(source)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } catch (Exception e) {
            DebugLog.loge(e);
            return;
        }
        File dir = coverFile.getParentFile();
        // Creates missing folders so uCrop can write the output. A failure here is not checked.
        if (dir != null) dir.mkdirs();
        // The crop writes straight over coverFile, square and at most 512x512 pixels, and its
        // result arrives in onActivityResult.
        UCrop.of(Uri.fromFile(source), Uri.fromFile(coverFile))
                .withAspectRatio(1f, 1f)
                .withMaxResultSize(512, 512)
                .start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed crop leaves the screen open and sends no result.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            showCover();
            finishWith(1);
        }
    }

    private void revertDefault() {
        MusicUtils.deleteFileQuietly(coverFile.getPath());
        // After deletion showCover falls back to the default drawable.
        showCover();
        finishWith(0);
    }

    private void finishWith(int action) {
        // Album and artist are not told apart, so both events are posted. A type other than 0, 1
        // or 2 reaches the song branch with song null and posts nothing.
        if (coverType == 1) {
            EventBus.getDefault().post(new EventEnvelope(Event.COVER_ALBUM_CHANGED));
            EventBus.getDefault().post(new EventEnvelope(Event.COVER_ARTIST_CHANGED));
        } else if (coverType == 2) {
            EventBus.getDefault().post(new EventEnvelope(Event.COVER_PLAYLIST_CHANGED));
        } else if (song != null && !getIntent().getBooleanExtra("SAVE_COVER_TO_TEMP", false)) {
            // Opened from a song menu: the song keeps its cover in the app's database.
            song.setCphoto(action == 1);
            // After a revert the file is gone and File.lastModified returns 0.
            song.setCustomPhotoLastModified(coverFile.lastModified());
            AppModule.getInstance().getDaoHelper().updateSong(song);
            EventBus.getDefault().post(new EventEnvelope(Event.COVER_IMAGE_CHANGED));
            EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
        }
        // Every path through finishWith returns RESULT_OK; callers tell a new cover (1) from a
        // reset (0) only by this extra.
        setResult(Activity.RESULT_OK, new Intent().putExtra("EDIT_COVER_ACTION", action));
        finish();
    }
}
