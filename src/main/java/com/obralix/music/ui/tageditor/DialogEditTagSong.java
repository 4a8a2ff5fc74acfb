/*
 * Dialog for editing the title, album, artist, year and track number of one Song. newInstance
 * stores the song in a field; onSaveInstanceState writes it under "SONG", and getLayoutRes reads
 * it back when given a saved bundle. setupViews hides the lyric edit label and copies the song's
 * values into the fields, with the caret at the end of each. The OK button runs save, which can
 * end three ways. It dismisses without writing when nothing changed, or shows a toast when the
 * title is blank. Otherwise it hands an EnumMap of trimmed values to MusicUtils.saveSongTags and
 * then dismisses.
 */
package com.obralix.music.ui.tageditor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.tag.FieldKey;

@Deprecated
public class DialogEditTagSong extends BaseTagEditDialog {
    @BindView(R.id.title1)
    EditText songTitle;
    @BindView(R.id.title2)
    EditText albumTitle;
    @BindView(R.id.artist)
    EditText artist;
    @BindView(R.id.genre)
    EditText genre;
    @BindView(R.id.year)
    EditText year;
    @BindView(R.id.image_text)
    EditText trackNumber;
    @BindView(R.id.lyrics)
    EditText lyrics;
    @BindView(R.id.tv_edit_lyric)
    TextView tv_edit_lyric;
    @BindView(R.id.llAdContainer)
    LinearLayout llBannerBottom;
    /**
     * Set by newInstance or restored from the saved bundle. fillFields dereferences it without a
     * null check, so it must be set before setupViews runs.
     */
    private Song song;

    private void fillFields() {
        songTitle.setText(song.getTitle());
        // A null value skips the caret step because its length cannot be taken. setText still
        // receives the null, which TextView shows as empty text.
        if (song.getTitle() != null) {
            setCursorAt(songTitle, song.getTitle().length());
        }
        albumTitle.setText(song.getAlbumName());
        if (song.getAlbumName() != null) {
            setCursorAt(albumTitle, song.getAlbumName().length());
        }
        artist.setText(song.getArtistName());
        if (song.getArtistName() != null) {
            setCursorAt(artist, song.getArtistName().length());
        }
        // String.valueOf renders the number as text. For example, a year of 2004 becomes "2004",
        // and the caret is placed at index 4.
        year.setText(String.valueOf(song.getYear()));
        trackNumber.setText(String.valueOf(song.getTrackNumber()));
        try {
            setCursorAt(year, String.valueOf(song.getYear()).length());
            setCursorAt(trackNumber, String.valueOf(song.getTrackNumber()).length());
        } catch (Exception e) {
        }
    }

    public static DialogEditTagSong newInstance(Song song) {
        DialogEditTagSong dialog = new DialogEditTagSong();
        dialog.song = song;
        return dialog;
    }

    /**
     * Any exception from setSelection, such as an index past the end of the text, is ignored and
     * the caret stays where it was.
     */
    private void setCursorAt(EditText editText, int position) {
        try {
            editText.setSelection(position);
        } catch (Exception e) {
        }
    }

    @Override
    protected List<String> getFilePaths() {
        // Holds at most one path: song.data when a song is present, otherwise the list is empty.
        List<String> filePaths = new ArrayList<>(1);
        if(song != null) filePaths.add(song.data);
        return filePaths;
    }

    @Override
    protected void setupViews(Bundle savedInstanceState, View rootView) {
        tv_edit_lyric.setVisibility(View.GONE);
        fillFields();
    }

    @Override
    protected int getLayoutRes(Bundle savedInstanceState) {
        // Replaces the song from saved state only when the bundle holds a non-null entry under
        // "SONG".
        if (savedInstanceState != null) {
            Song savedParcelable = savedInstanceState.getParcelable("SONG");
            if (savedParcelable != null) {
                song = savedParcelable;
            }
        }
        return R.layout.dialog_edit_song_tags;
    }

    @OnClick(R.id.btn_ok)
    public void onClickOk() {
        save();

    }
    @OnClick(R.id.btn_cancel)
    public void onClickCancel() {
        dismiss();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Copies the window's current attributes first, so only width, height and gravity change;
        // the dialog is sized to its content and centred.
        if (getDialog() != null && getDialog().getWindow() != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = getDialog().getWindow();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped when there is no song. The key is then absent, and getLayoutRes keeps whatever
        // song it already has.
        if (song != null) {
            outState.putParcelable("SONG", song);
        }
    }

    /** Hides the keyboard before the fields are checked and saved. */
    private void beforeSave() {
        if (getActivity() != null) {
            com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(getActivity());
        }
    }

    protected void save() {
        String title = songTitle.getText().toString();
        String album = albumTitle.getText().toString();
        String artistName = artist.getText().toString();
        String year = this.year.getText().toString();
        String trackNumber = this.trackNumber.getText().toString();
        String lyrics = this.lyrics.getText().toString();
        beforeSave();
        // A title of only spaces, such as "   ", trims to length 0 and takes the toast branch,
        // which leaves the dialog open.
        if (!TextUtils.isEmpty(title) && title.trim().length() != 0) {
            if (song == null) {
                dismiss();
            } else if (song.getTitle() != null
                    && song.getAlbumName() != null
                    && song.getArtistName() != null
                    && song.getTitle().equals(title)
                    && song.getAlbumName().equals(album)
                    && song.getArtistName().equals(artistName)
                    && String.valueOf(song.getYear()).equals(year)
                    && String.valueOf(song.getTrackNumber()).equals(trackNumber)) {
                // Reached only when the song's title, album and artist are non-null and every
                // field equals the stored value exactly, without trimming. A trailing space on any
                // field therefore counts as a change.
                dismiss();
            } else {
                // EnumMap keeps the keys in FieldKey order. Each value is trimmed except MEDIA,
                // which carries the song's data string.
                Map<FieldKey, String> edits = new EnumMap<>(FieldKey.class);
                edits.put(FieldKey.TITLE, title.trim());
                edits.put(FieldKey.ALBUM, album.trim());
                edits.put(FieldKey.ARTIST, artistName.trim());
                edits.put(FieldKey.YEAR, year.trim());
                edits.put(FieldKey.TRACK, trackNumber.trim());
                edits.put(FieldKey.MEDIA, song.getData());
                MusicUtils.saveSongTags(getActivity(), song, edits);

                // Dismisses once saveSongTags returns, whatever it did with the edits.
                dismiss();
            }
        } else {
            MusicUtils.showToastRes(getActivity(), R.string.str_msg_song_title_empty, "detagsong");
        }
    }

}
