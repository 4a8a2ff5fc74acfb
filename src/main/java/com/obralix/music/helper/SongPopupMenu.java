/*
 * Builds and shows an anchored popup of per-song actions, plus a static file-properties dialog.
 * showMenu inflates the menu layout, places it with showAnchored, themes each row and wires click
 * handlers. Each handler first dismisses the shared popupWindow field, then plays, queues, edits,
 * shares, deletes or opens another screen for the song. The anchor view's Long tag decides which
 * playlist, rename and delete rows appear. Tag editing goes through editSongTag, which relies on
 * the FragmentManager passed to the constructor.
 */
package com.obralix.music.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.editor.ActivityEditAudio;
import com.obralix.music.ui.editor.AudioEditHelper;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.playlist.addsong.song.DeprecatedActivity;
import com.obralix.music.ui.tageditor.ActivityChangeCover;
import com.obralix.music.ui.tageditor.DialogEditTagSong;
import com.obralix.music.ui.theme.Theme;
import com.obralix.music.ui.theme.ThemeControl;
import com.obralix.music.utils.file.FileUtils;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import app.di.AppModule;
import app.dialog.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SongPopupMenu {

    private final RingtoneSetter helper;
    private final Context context;
    private String pendingText = "";
    /**
     * Holds the one popup currently on screen. showMenu dismisses it before building a new one,
     * and every row handler dismisses it before acting, so at most one menu stays open per
     * instance.
     */
    private PopupWindow popupWindow;
    public Fragment fragment = null;
    /**
     * Host manager for the tag-editor dialog that editSongTag shows; it is set only by the
     * constructor.
     */
    private FragmentManager fragmentManager;

    /**
     * The context must be an Activity: showAnchored casts it to read display metrics. The
     * ringtone-edit row also uses it to start screens.
     */
    public SongPopupMenu(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.helper = new RingtoneSetter(context);
        this.fragmentManager = fragmentManager;
    }

    /**
     * Places the popup at the horizontal middle of the anchor, either below it (up arrow) or above
     * it (down arrow). It decides by comparing the anchor's screen position with an estimated
     * popup height of num rows. inflatedView must contain both arrow image views.
     */
    private void showAnchored(View parent, View inflatedView, int num) {
        popupWindow = new PopupWindow(inflatedView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // Non-touch-modal plus outside-touchable lets a touch outside the popup dismiss it. The
        // transparent background set below is what lets that outside touch register.
        MusicUtils.setTouchModal(popupWindow, false);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ImageView ivArrowTop = (ImageView) inflatedView.findViewById(R.id.pw_song_arrow_up);
        ImageView ivArrowBot = (ImageView) inflatedView.findViewById(R.id.pw_song_arrow_down);
        // Save the location of the calling View in the window coords
        int[] coords = new int[2];
        parent.getLocationOnScreen(coords);
        // Create an anchor rect using those window coords
        Rect mAnchorRect = new Rect(
                coords[0], coords[1],
                coords[0] + parent.getWidth(), coords[1] + parent.getHeight());

        // Reads the full display height, so the room-below check can tell whether the popup fits
        // under the anchor.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Estimates popup height as about 41 dp per row. showMenu passes 12, giving 492 dp
        // converted to pixels.
        int maxY = UtilsLib.convertDPtoPixel(context, num * 41);
        int margin = UtilsLib.convertDPtoPixel(context, 10);
        // The x offset is measured from the right screen edge, or from the left edge in
        // right-to-left layouts, so the popup lines up with the trailing side.
        int gravity = MusicUtils.isRtlLayout(context) ? Gravity.LEFT : Gravity.RIGHT;

        // Opens downward when the anchor is too close to the top for the popup to fit above it.
        // Example: anchor height 60 px, maxY 1000 px, anchor top 900 px; 900 < 1060, so this
        // branch runs. With anchor top 1500 px, the else branch opens it upward.
        if (mAnchorRect.top < parent.getHeight() + maxY) { // Arrow Up
            ivArrowBot.setVisibility(View.GONE);
            ivArrowTop.setVisibility(View.VISIBLE);
            // If the room below the anchor is less than maxY minus half the anchor height, the
            // popup will not fit fully below either, so the pointing arrow is hidden. Example:
            // display 2000 px, anchor bottom 1100 px; 900 < 1000 - 30, so the arrow is removed.
            if (displayMetrics.heightPixels - mAnchorRect.bottom < maxY - parent.getHeight() / 2) {
                ivArrowTop.setVisibility(View.GONE);
            }
            // The y offset is the anchor's bottom plus a 10 dp margin, minus half its height. The
            // popup therefore starts just below the middle of the anchor, not below its bottom
            // edge.
            popupWindow.showAtLocation(parent, Gravity.TOP | gravity,
                    parent.getWidth() / 2,
                    mAnchorRect.bottom + margin - parent.getHeight() / 2
            );
        } else { // Arrow Down
            ivArrowBot.setVisibility(View.VISIBLE);
            ivArrowTop.setVisibility(View.GONE);
            // The y offset is the anchor's top, minus the margin and the estimated height, plus
            // half its height. The popup's estimated bottom then lands just above the anchor's
            // middle.
            popupWindow.showAtLocation(parent, Gravity.TOP | gravity,
                    parent.getWidth() / 2,
                    mAnchorRect.top - margin - maxY + parent.getHeight() / 2
            );
        }
    }

    /**
     * Fills a properties layout from the song's tags and file path, then shows it in a dialog with
     * a single OK button. It is static, so callers need no menu instance.
     */
    public static void showSongProperties(final Context context, Song song) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_properties_song, null);
        TextView tvSongName = contentView.findViewById(R.id.tv_song_name);
        TextView tvAlbumName = contentView.findViewById(R.id.tv_album_name);
        TextView tvArtistName = contentView.findViewById(R.id.tv_artist_name);
        TextView tvLocation = contentView.findViewById(R.id.tv_location);
        TextView tvFileSize = contentView.findViewById(R.id.tv_file_size);
        TextView tvFileType = contentView.findViewById(R.id.tv_file_type);
        TextView tvFileDateAdded = contentView.findViewById(R.id.tv_file_date_added);
        tvSongName.setText(song.title);
        tvAlbumName.setText(song.albumName);
        tvArtistName.setText(song.artistName);
        tvLocation.setText(song.data);
        // File.length returns 0 for a path that does not exist, so a missing file shows a zero
        // size rather than failing.
        tvFileSize.setText(FileUtils.formatFileSize(new File(song.data).length()));
        tvFileType.setText(FileUtils.getFileType(song.data));
        tvFileDateAdded.setText(FileUtils.getDateAdded(context, song, FileUtils.getDateFormat(context)));
        DialogUtils.createDialogBuilder(context).title(R.string.str_tt_file_properties).customView(contentView, true).positiveText(R.string.str_ok).show();
    }

    /**
     * Precondition: v's tag must hold a non-null Long, because it is unboxed several times below.
     * A positive tag switches the playlist row to "remove" and hides rename. A negative tag hides
     * delete. position indexes songs for the play action.
     */
    public void showMenu(final View v, final Song song, final int position, final ArrayList<Song> songs) {
        // Only one popup may be open at a time; a repeated tap replaces the old menu instead of
        // stacking another.
        if (popupWindow != null)
            popupWindow.dismiss();
        View view = LayoutInflater.from(context).inflate(R.layout.popup_more_song, null);
        // The popup is shown before its rows are themed and wired. Those changes apply to the same
        // view tree, so they still take effect on screen.
        showAnchored(v, view, 12);

        Object currentTheme = ThemeControl.getInstance().getDefaultId();
        // Uses the theme held by ThemeControl when it is a Theme, and otherwise the saved theme.
        // Its startColor becomes the background of every row.
        Theme theme = currentTheme instanceof Theme ? (Theme) currentTheme : ThemeControl.getSavedTheme();
        view.findViewById(com.utility.R.id.container).setBackgroundResource(theme.startColor);
        ((TextView) view.findViewById(R.id.tv_edit_tag_hint)).setText(context.getString(R.string.str_song_name) + " " + context.getString(R.string.str_artist) + " ...");
        LinearLayout pwSongPlay = view.findViewById(R.id.pw_song_play);
        pwSongPlay.setBackgroundResource(theme.startColor);
        pwSongPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                popupWindow.dismiss();
                MusicPlayer.playSongsNow(context, songs, position, true);
            }
        });

        LinearLayout pwSongPlayNext = view.findViewById(R.id.pw_song_play_next);
        pwSongPlayNext.setBackgroundResource(theme.startColor);
        pwSongPlayNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                popupWindow.dismiss();
                // The song already playing cannot be inserted as next. Songs are matched by
                // cursorId, and a match shows a toast instead of queueing.
                if (MusicPlayer.getCurrentSong().cursorId != song.cursorId) {
                    List<Song> playlistNext = new ArrayList<>();
                    playlistNext.add(song);
                    MusicPlayer.addToPlayingQueue(playlistNext);
                } else
                    MusicUtils.showToastRes(context, R.string.str_msg_cannot_playnext_playing_song, "cant_playnext");
            }
        });

        LinearLayout pwSongAddQueue = view.findViewById(R.id.pw_add_song_to_queue);
        pwSongAddQueue.setBackgroundResource(theme.startColor);
        pwSongAddQueue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                popupWindow.dismiss();
                // Same cursorId rule as play-next: the playing song is never appended to the queue
                // again.
                if (MusicPlayer.getCurrentSong().cursorId != song.cursorId) {
                    List<Song> curQueue = new ArrayList<>();
                    curQueue.add(song);
                    MusicPlayer.addToQueue(curQueue);
                } else
                    MusicUtils.showToastRes(context, R.string.str_msg_cannot_enqueue_the_playing_song, "cant_enq");
            }
        });

        LinearLayout pwSongSetRing = view.findViewById(R.id.pw_make_ringtone);
        pwSongSetRing.setBackgroundResource(theme.startColor);
        pwSongSetRing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                popupWindow.dismiss();
                if (AudioEditHelper.isSupportedFile(song.data)) {
                    // Opens the in-app audio editor with an explicit class in this package,
                    // passing the file path as the edit URI. Files rejected by AudioEditHelper
                    // only get a toast.
                    Intent ringTone = new Intent(Intent.ACTION_EDIT, Uri.parse(song.data));
                    ringTone.setClassName(context.getPackageName(), ActivityEditAudio.class.getName());
                    // Request code 1234 is used only when the host is the main activity, so the
                    // editor's result returns there. Other contexts start the editor without
                    // waiting for a result.
                    if (context instanceof AbsMainActivity)
                        ((AbsMainActivity) context).startActivityForResult(ringTone, 1234);
                    else context.startActivity(ringTone);
                } else
                    MusicUtils.showToastRes(context, R.string.str_msg_not_support_edit_audio_file, "not_supedit");
            }
        });

        LinearLayout pwSongRing = view.findViewById(R.id.pw_set_as_ringtone);
        pwSongRing.setBackgroundResource(theme.startColor);
        pwSongRing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Changing the ringtone needs the write-settings permission. Without it, a guide
                // dialog appears whose OK button sends the user to request it. The ringtone is not
                // set in that pass.
                if (!MusicUtils.canWriteSettings(context)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.str_guide_set_ringtone)
                            .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                @SuppressLint("NewApi")
                                public void onClick(DialogInterface dialog, int which) {
                                    MusicUtils.requestWriteSettings(context);
                                }
                            })
                            .setNegativeButton(R.string.str_msg_cancel, null);
                    Dialog alertDialog = builder.create();
                    // Touching outside does not close the guide; the user must pick OK or Cancel.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                } else
                    MusicUtils.setAsRingtone(context, song);
            }
        });

        LinearLayout pwSongShare = view.findViewById(R.id.pw_share_song);
        pwSongShare.setBackgroundResource(theme.startColor);
        pwSongShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                popupWindow.dismiss();
                MusicUtils.shareSong(context, song);
            }
        });

        LinearLayout smartShare = view.findViewById(R.id.pw_smart_share_song);
        smartShare.setBackgroundResource(theme.startColor);

        LinearLayout pwSongAddPlaylist = view.findViewById(R.id.pw_song_add_playlist);
        pwSongAddPlaylist.setBackgroundResource(theme.startColor);

        // A positive tag is the id of the playlist the song belongs to
        if (((Long) v.getTag()) > 0) {
            // This row is revealed only for playlist songs, and its handler only dismisses the
            // popup.
            LinearLayout pwRemove = view.findViewById(R.id.pw_multichoice);
            pwRemove.setBackgroundResource(theme.startColor);
            pwRemove.setVisibility(View.VISIBLE);
            view.findViewById(R.id.line_multichoice).setVisibility(View.VISIBLE);
            pwRemove.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            TextView tvAddToPlaylist = (TextView) view.findViewById(R.id.tv_song_add_playlist);
            ImageButton ibAddToPlaylist = view.findViewById(R.id.ib_add_song_to_playlist);
            (view.findViewById(R.id.tv_remove_hint)).setVisibility(View.VISIBLE);
            tvAddToPlaylist.setText(R.string.str_mi_remove_from_playlist);
            ibAddToPlaylist.setImageResource(R.drawable._ic_more_sub);
            // In playlist mode the add-to-playlist row is relabelled with a minus icon and removes
            // the song from the playlist whose id is the tag.
            pwSongAddPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    popupWindow.dismiss();
                    MusicUtils.removeSongFromPlaylistAsync(song, (Long) v.getTag());
                }
            });
        } else if ((Long) v.getTag() == -789L) {
            TextView tvAddToPlaylist = (TextView) view.findViewById(R.id.tv_song_add_playlist);
            (view.findViewById(R.id.tv_remove_hint)).setVisibility(View.VISIBLE);
            ImageButton ibAddToPlaylist = (ImageButton) view.findViewById(R.id.ib_add_song_to_playlist);
            tvAddToPlaylist.setText(R.string.str_mi_remove_from_playlist);
            ibAddToPlaylist.setImageResource(R.drawable._ic_more_sub);
            pwSongAddPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    popupWindow.dismiss();
                    MusicUtils.removeSongFromPlaylistAsync(song, (Long) v.getTag());
                }
            });
        } else {
            // Add to playlist
            pwSongAddPlaylist.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    SongPopupMenu.this.popupWindow.dismiss();

                    // The add-to-playlist screen opens only when the song id is found in the app
                    // database; otherwise the tap only closes the popup.
                    Intent intent = new Intent(context, DeprecatedActivity.class);
                    intent.putExtra("SONG_ID", song.getId());
                    if (AppModule.getInstance().getDaoHelper().getSong(song.getId()) != null) {
                        context.startActivity(intent);
                    }
                }
            });
        }

        // Go to
        LinearLayout pwGoto = view.findViewById(R.id.pw_go_to);
        pwGoto.setBackgroundResource(theme.startColor);
        pwGoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                MusicUtils.showGoToOptionsDialog(context, song);
            }
        });

        //fav
        LinearLayout pwSongAddFav = view.findViewById(R.id.pw_song_add_favorite);
        pwSongAddFav.setBackgroundResource(theme.startColor);
        pwSongAddFav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                popupWindow.dismiss();
                List<Song> lsSong = new ArrayList<>();
                lsSong.add(song);
                MusicUtils.addSongsToFavorites(context, lsSong);
            }
        });
        //change cover
        LinearLayout pwChangeCover = view.findViewById(R.id.pw_song_changecover);
        pwChangeCover.setBackgroundResource(theme.startColor);

        pwChangeCover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                popupWindow.dismiss();
                // A null song or id -1 has no record to attach a cover to, so nothing opens.
                if (song == null || song.getId() == -1) {
                    return;
                }
                Intent it = new Intent(context, ActivityChangeCover.class);
                it.putExtra("LONG_SONG_ID_KEY", song.getId());
                // As with add-to-playlist, the cover screen opens only for a song present in the
                // app database.
                if (AppModule.getInstance().getDaoHelper().getSong(song.getId()) != null) {
                    context.startActivity(it);
                }
            }
        });

        LinearLayout pwSongRename = view.findViewById(R.id.pw_song_rename);
        pwSongRename.setBackgroundResource(theme.startColor);
        pwSongRename.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                popupWindow.dismiss();
                // Renaming is refused only while audio is playing and the target is the current
                // song; a paused current song can still be renamed.
                if (MusicPlayer.isPlayingAudio() && MusicPlayer.getCurrentSong().cursorId == song.cursorId)
                    MusicUtils.showToastRes(context, R.string.str_msg_song_playing_song_rename, "song2_rename");
                else MusicPlayer.showRenameDialog(context, song, null);
            }
        });
        // Playlist songs (positive tag) cannot be renamed from this menu, so the row and its
        // divider are hidden.
        if (((Long) v.getTag()) > 0) {
            pwSongRename.setVisibility(View.GONE);
            view.findViewById(R.id.line_rename).setVisibility(View.GONE);
        }

        LinearLayout pwSongDelete = view.findViewById(R.id.pw_song_delete);
        View spDeleteSong = view.findViewById(R.id.spDeleteSong);
        pwSongDelete.setBackgroundResource(theme.startColor);

        // Tag 0 or any positive playlist id shows delete; any negative tag, including -789, hides
        // it. Example: tag 0 leaves add-to-playlist, rename and delete all visible.
        if (((Long) v.getTag()) < 0) {
            pwSongDelete.setVisibility(View.GONE);
            spDeleteSong.setVisibility(View.GONE);
        } else {
            pwSongDelete.setVisibility(View.VISIBLE);
            spDeleteSong.setVisibility(View.VISIBLE);
            pwSongDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    popupWindow.dismiss();
                    List<Song> deleteSongs = new ArrayList<>();
                    if (song != null) {
                        deleteSongs.add(song);
                        MusicUtils.showDeleteDialog(context, deleteSongs, null);
                    }
                }
            });
        }

        LinearLayout pwSongEdtTag = view.findViewById(R.id.pw_edit_tag);
        View spEditTag = view.findViewById(R.id.spEditTag);
        // The edit-tag row and its divider are always shown, whatever the tag.
        pwSongEdtTag.setVisibility(View.VISIBLE);
        spEditTag.setVisibility(View.VISIBLE);

        pwSongEdtTag.setBackgroundResource(theme.startColor);
        pwSongEdtTag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Any exception from the tag editor is logged, and a failure leaves the popup
                // closed.
                try {
                    editSongTag(song);
                } catch (Exception e) {
                    Log.e("SongPopupMenu", "Could not open the tag editor", e);
                }
            }
        });

        //PROPERTIES
        LinearLayout pwSongProperties = view.findViewById(R.id.pw_song_properties);
        pwSongProperties.setBackgroundResource(theme.startColor);
        pwSongProperties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                popupWindow.dismiss();
                showSongProperties(context, song);
            }
        });
        // Headers the menu with the song title; the null check leaves the layout's default text
        // for a null song.
        TextView tvTitle = view.findViewById(R.id.tv_properties);
        if (song != null) {
            tvTitle.setText(song.getTitle());
        }
    }

    /**
     * Opens the tag-edit dialog through the constructor's FragmentManager under the "EditSongTag"
     * tag. It returns without showing anything when the song is null or its file path is null or
     * empty.
     */
    public void editSongTag(Song song) {
        if (song == null) return;
        String path = song.data;
        if (path == null || path.isEmpty()) return;
        DialogEditTagSong dialog = DialogEditTagSong.newInstance(song);
        dialog.show(fragmentManager, "EditSongTag");
    }

}
