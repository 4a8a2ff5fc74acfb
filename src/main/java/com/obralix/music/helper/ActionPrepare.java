/*
 * Wraps a media edit so it can be built in one place and run later with a Context. execute chooses
 * the handler from the action and then from the runtime type of args[0]. Songs go to MusicPlayer,
 * MusicUtils or SaveTagsTask, videos and photos go to their own utils, and non-song renames go to
 * ContextMenuHelper. In DELETE, RENAMEFILE and both tag cases, a target of an unhandled type does
 * nothing.
 */
package com.obralix.music.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.photo.Photo;
import com.obralix.music.data.models.videos.Video;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.tageditor.BaseTagEditDialog;
import com.obralix.music.ui.tageditor.SaveTagsTask;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.PhotoUtils;
import com.obralix.music.utils.VideoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.tag.FieldKey;

/**
 * Holds an action with its arguments so it can be run later by execute. args[0] is the target
 * item. RENAME and RENAMEFILE read two Strings from args[1] and args[2]. EDITAG and
 * EDITAGWIHTOUTARTWORK read a Map<FieldKey, String> from args[1].
 */
public class ActionPrepare {
    public Action action;
    public Object[] args;
    /**
     * Origin label passed to the song helpers and ContextMenuHelper; the video, photo and
     * SaveTagsTask paths do not receive it.
     */
    private String sourceTag;

    /**
     * The varargs array is stored as given and its length is not checked, so too few arguments
     * fail only when execute indexes them.
     */
    public ActionPrepare(Action action, String from, Object... args) {
        this.action = action;
        this.args = args;
        this.sourceTag = from;
    }

    public void execute(Context context) {
        // A null action throws NullPointerException at this switch.
        switch (action) {
            case DELETE:
                if (args[0] instanceof Song) {
                    MusicPlayer.deleteSong(context, (Song) args[0], sourceTag);
                } else if (args[0] instanceof Video) {
                    VideoUtils.INSTANCE.deleteVideo(context, (Video) args[0]);
                } else if (args[0] instanceof Photo) {
                    PhotoUtils.INSTANCE.deletePhoto(context, (Photo) args[0]);
                }
                // This check is separate from the chain above: an ArrayList target is deleted as a
                // list of songs, and any exception from that call is swallowed.
                if (args[0] instanceof ArrayList) {
                    try {
                        MusicUtils.deleteSongsFromTrash(context, (List<Song>) args[0], sourceTag);
                    } catch (Exception ignored) {
                    }
                }

                break;
            case RENAME:
                if (args[0] instanceof Song) {
                    MusicPlayer.renameSong(context, (Song) args[0], (String) args[1], (String) args[2], sourceTag);
                } else {
                    // Non-song targets use only args[1]; args[2] is not read on this path.
                    new ContextMenuHelper(context, sourceTag).renameItem(args[0], (String) args[1]);
                }
                break;
            case RENAMEFILE:
                if (args[0] instanceof Song)
                    MusicPlayer.renameSong(context, (Song) args[0], (String) args[1], (String) args[2], sourceTag);

                break;
            case EDITAG:
                if (args[0] instanceof Song) {
                    Song aSong = (Song) args[0];
                    Map<FieldKey, String> fieldMap = (Map<FieldKey, String>) args[1];

                    // Writes fieldMap to the song's own file path, passed as a one-element list.
                    new SaveTagsTask(context, new BaseTagEditDialog.TagEditListener() {
                        @Override
                        public void onSuccess() {
                            MusicUtils.showToastRes(context, R.string.str_edit_tag_success, "edtag_ok");
                        }

                        @Override
                        public void onError() {
                            // The failure toast is posted to the main looper, so it is shown on
                            // the main thread whichever thread calls onError.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    MusicUtils.showToastRes(context, R.string.str_edit_tag_fail, "edtag_not");
                                }
                            });

                        }
                    }).execute(new SaveTagsTask.TagSaveParams(aSong, Collections.singletonList(aSong.getData()), fieldMap, null));

                }
                break;
            case EDITAGWIHTOUTARTWORK:
                if (args[0] instanceof Song)
                    MusicUtils.editSongTags(context, (Song) args[0], (Map<FieldKey, String>) args[1], sourceTag);

                break;
        }
    }

    public enum Action {
        DELETE, RENAME, EDITAG, EDITAGWIHTOUTARTWORK, RENAMEFILE
    }

}
