/*
 * Saves tag edits and optional cover art to a set of audio files in the background, behind a
 * progress dialog the user cannot dismiss. doInBackground writes the artwork bitmap to a temporary
 * PNG once, then reads, edits and commits each file with jaudiotagger. For each file it publishes
 * a (current, total) pair, which updateDialog shows. After every file is written, it replaces or
 * removes the album's cached art. When the task finishes or is cancelled, finishSave pushes the
 * rebuilt Song to the media store, the DAO and the play queue, but only for a non-null result
 * whose media store update succeeded.
 */
package com.obralix.music.ui.tageditor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;

import com.afollestad.materialdialogs.MaterialDialog;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.ArtworkInfo;
import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.utils.MusicUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import app.dialog.DialogUtils;

import app.di.AppModule;

import media.SongMediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import app.media.AlbumArtUtils;

/**
 * Writes the edited tags and optional artwork into every path in params[0].files, publishing
 * progress per file. Returns the same params for finishSave, or null if anything throws.
 */
public class SaveTagsTask extends DialogAsyncTask<SaveTagsTask.TagSaveParams, Integer, SaveTagsTask.TagSaveParams> {

    Context context;
    /**
     * Told onError when the save throws and onSuccess when finishSave completes; may be null, and
     * every call is guarded.
     */
    BaseTagEditDialog.TagEditListener callback;

    public SaveTagsTask(Context context, BaseTagEditDialog.TagEditListener callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Dialog createDialog(Context context) {
        // progress(false, 0) gives a determinate bar with a maximum of 0; updateDialog sets the
        // real maximum from the first published value.
        return DialogUtils.createDialogBuilder(context)
                .title(R.string.str_saving_changes)
                .cancelable(false)
                .progress(false, 0)
                .build();
    }

    @Override
    protected TagSaveParams doInBackground(TagSaveParams... params) {
        try {
            TagSaveParams _saveParams = params[0];
            Artwork artwork = null;
            File artworkFile = null;
            if (_saveParams.artworkInfo != null && _saveParams.artworkInfo.artwork != null) {
                try {
                    // The bitmap is written once here and the same Artwork is reused for every
                    // file; if writing fails, artwork stays null and the files keep their existing
                    // art instead of losing it.
                    artworkFile = AlbumArtUtils.getTempArtworkFile().getCanonicalFile();
                    try (FileOutputStream out = new FileOutputStream(artworkFile)) {
                        // PNG is lossless, so Bitmap.compress ignores the quality argument 0.
                        _saveParams.artworkInfo.artwork.compress(Bitmap.CompressFormat.PNG, 0, out);
                    }
                    artwork = ArtworkFactory.createArtworkFromFile(artworkFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // update records that art was removed and owerwrite that art was replaced; both drive
            // the album-art change after the loop, with owerwrite checked first.
            boolean update = false;
            boolean owerwrite = false;
            int i = 0;
            for (String path : _saveParams.files) {
                // Progress is 1-based and published before each file is processed: for three files
                // the dialog sees (1, 3), (2, 3), then (3, 3).
                publishProgress(++i, _saveParams.files.size());
                try {
                    AudioFile audioFile = AudioFileIO.read(new File(path));
                    // A file with no tag gets a default one, so the fields below can always be
                    // set.
                    Tag tag = audioFile.getTagOrCreateAndSetDefault();
                    if (_saveParams.tags != null) {
                        for (Map.Entry<FieldKey, String> e : _saveParams.tags.entrySet()) {
                            // A field the file format rejects is logged and skipped; the remaining
                            // fields are still written.
                            try {
                                tag.setField(e.getKey(), e.getValue());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                    // A null artworkInfo leaves art untouched, while an artworkInfo holding no
                    // bitmap means remove the art.
                    if (_saveParams.artworkInfo != null) {
                        if (_saveParams.artworkInfo.artwork == null) {
                            tag.deleteArtworkField();
                            update = true;
                        } else if (artwork != null) {
                            tag.deleteArtworkField();
                            tag.setField(artwork);
                            owerwrite = true;
                        }
                    }
                    // A failure reading or committing a file ends the save: the catch below reports
                    // it through onError, and nothing is updated.
                    audioFile.commit();
                } catch (Exception e) {
                    throw e;
                }
            }
            Context context = getContext();
            // Without a context the files are already saved, but the album-art cache is left
            // unchanged.
            if (context != null) {
                if (owerwrite) {
                    // owerwrite is only set once artwork was created, which happens only after
                    // artworkFile was assigned, so artworkFile is non-null here.
                    AlbumArtUtils.replaceAlbumArt(context, _saveParams.artworkInfo.albumId, artworkFile.getPath());
                } else if (update) {
                    AlbumArtUtils.deleteAlbumArt(context, _saveParams.artworkInfo.albumId);
                }
            }
            return _saveParams;
        } catch (Exception e1) {
            e1.printStackTrace();
            if (callback != null) {
                callback.onError();
            }
        }
        return null;
    }

    @Override
    protected void updateDialog(Dialog dialog, Integer... values) {
        super.updateDialog(dialog, values);
        // values[0] is the 1-based file index and values[1] the file count, in the order
        // doInBackground publishes them.
        MaterialDialog d = (MaterialDialog) dialog;
        d.setMaxProgress(values[1]);
        d.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(TagSaveParams result) {
        super.onPostExecute(result);
        finishSave(result);
    }

    @Override
    protected void onCancelled(TagSaveParams result) {
        // A cancelled task still goes through finishSave; with a null result nothing is updated.
        super.onCancelled(result);
        finishSave(result);
    }

    private void finishSave(TagSaveParams result) {
        // The DAO, queue and success callback run only after the media store update returns true;
        // buildSong is evaluated again for each of the three uses.
        if (result != null
                && result.files != null
                && SongMediaStore.updateSongMetadata(getContext(), result.buildSong())) {
            AppModule.getInstance().getDaoHelper().updateSong(result.buildSong());
            MusicPlayer.updateSongsInQueue(Arrays.asList(result.buildSong()));
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }


    /**
     * Carries the task's input and is also its result. tags may be null, meaning no field changes,
     * but doInBackground iterates files without a null check. song and artworkInfo are private, so
     * only SaveTagsTask reads them.
     */
    public static class TagSaveParams {
        private Song song;
        public final Map<FieldKey, String> tags;
        public final Collection<String> files;
        private ArtworkInfo artworkInfo;

        public TagSaveParams(Song song, Collection<String> files, Map<FieldKey, String> tags, ArtworkInfo artworkInfo) {
            this.files = files;
            this.tags = tags;
            this.artworkInfo = artworkInfo;
            this.song = song;
        }

        public Song buildSong() {
            return MusicUtils.copySongWithTags(song, tags);
        }
    }
}
