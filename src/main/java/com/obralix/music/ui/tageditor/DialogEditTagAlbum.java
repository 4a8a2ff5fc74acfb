/*
 * Album tag dialog that, once its views are set up, copies values from the base dialog's getters
 * into four bound text fields. getFilePaths returns null rather than a list of paths.
 */
package com.obralix.music.ui.tageditor;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.toh.mp3.music.player.R;

import java.util.List;

public class DialogEditTagAlbum extends BaseTagEditDialog {

    @BindView(io.paperdb.R.id.title)
    EditText albumTitle;
    @BindView(R.id.album_artist)
    EditText albumArtist;
    @BindView(R.id.genre)
    EditText genre;
    @BindView(R.id.year)
    EditText year;

    private void fillFields() {
        albumTitle.setText(getAlbum());
        albumArtist.setText(getAlbumArtist());
        genre.setText(getGenre());
        year.setText(getYear());
    }

    /**
     * Returns null, not an empty list, to the base dialog.
     */
    @Override
    protected List<String> getFilePaths() {
        return null;
    }

    @Override
    protected void setupViews(Bundle savedInstanceState, View rootView) {
        fillFields();
    }

    @Override
    protected int getLayoutRes(Bundle savedInstanceState) {
        return R.layout.dialog_edit_album_tags;
    }
}
