/*
 * Edits the tags of one song, or renames one album, artist, playlist or genre, on a single screen.
 * newInstance stores the item under a type-specific argument key; once ButterKnife has bound the
 * views, initArguments finds that key to set tagType and item, bindTagFields fills the inputs, and
 * loadCover shows the current cover. save checks the title, then either writes song tags through
 * saveTagsAsync or runs checkAndRename, then rename, then doRename for the other types. Background
 * work runs on the io scheduler, and results come back on the main thread, where they hide the
 * loading overlay and usually leave the screen. A song cover picked here is held in a temp file
 * and only becomes the song's cover inside saveSongTags.
 */
package com.obralix.music.ui.tageditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.screen_event.audio.AudioEditTagEv;
import com.obralix.music.helper.ContextMenuHelper;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.custom.glide.audiocover.AudioFileCover;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.MediaStoreSignature;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import app.di.AppModule;
import app.events.EventEnvelope;

import io.reactivex.disposables.Disposable;

import media.SongMediaStore;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.jaudiotagger.tag.FieldKey;

/**
 * The lint check for ignored subscription results is turned off for the class, because the
 * cover-deletion Completables in onRenameDone are subscribed without keeping their Disposable.
 */
@SuppressLint("CheckResult")
public class SongTagEditFragment extends BaseFragment {

    /**
     * Song being edited. onCreate restores it from saved state, and bindTagFields otherwise takes
     * it from item. onCoverResult toggles its custom-photo flag, which saveSongTags reads.
     */
    protected Song song;

    protected Unbinder unbinder;
    /**
     * Captured in onCreate and used for preference lookups, toasts and the background rename and
     * save work.
     */
    private Context context;
    @BindView(R.id.title1)
    EditText tvTitle;
    @BindView(R.id.title2)
    EditText albumTitle;
    @BindView(R.id.artist)
    EditText ed_artist;
    @BindView(R.id.genre)
    EditText ed_genre;
    @BindView(R.id.fr_bottom_native_ads)
    ViewGroup frBottomNativeAds;
    @BindView(R.id.vg_loading)
    ViewGroup frLoading;
    @BindView(R.id.iv_cover_edit_tag)
    AppCompatImageView ivCover;
    @BindView(R.id.lb_title)
    TextView lbTitle;
    @BindView(R.id.lb_album)
    TextView lbAlbum;
    @BindView(R.id.lb_artist)
    TextView lbArtist;
    @BindView(R.id.lb_genre)
    TextView lbGenre;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Chosen by readArguments; every later switch on the screen branches on it.
     */
    private TagType tagType;
    /**
     * The parcelable argument as received. It is passed unchanged to the rename calls and to the
     * cover activity for non-song types.
     */
    private Parcelable item;
    private Album album;
    private Artist artist;
    private Playlist playlist;
    private Genre genre;
    /**
     * Starts at -1 and is replaced by the cover activity's reply. reloadSongCover uses a value of
     * 0 to skip a previously saved custom song cover.
     */
    private int coverAction = -1;
    /**
     * Registered in the field initializer because activity-result launchers must be registered
     * before the fragment is started.
     */
    private final ActivityResultLauncher<Intent> coverLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onCoverResult
    );
    /**
     * Set by doRename on the io thread when the old name's cover preference was copied to the new
     * name. onRenameDone then reads it to decide whether to keep the old cover file and whether to
     * undo the copy.
     */
    boolean coverCopied = false;

    @Override
    protected String getTrackingName() {
        return "audio_edit_tag";
    }

    /**
     * Gets the current name of whichever of the four types item is. An unchanged name just leaves
     * the screen: an album "Rock" saved as "Rock" does no work. Objects.equals also covers a null
     * current name.
     */
    private void checkAndRename(Object item, String newName) {
        String currentName = null;
        if (item instanceof Playlist) currentName = ((Playlist) item).getPlaylistName();
        else if (item instanceof Album) currentName = ((Album) item).getAlbumName();
        else if (item instanceof Genre) currentName = ((Genre) item).getGenreName();
        else if (item instanceof Artist) currentName = ((Artist) item).getArtistName();

        if (Objects.equals(currentName, newName)) {
            getBaseActivity2().onBackPressed();
            return;
        }
        // The overlay stays up until onNameChecked or onNameCheckError runs on the main thread.
        showLoadingProgress();
        disposables.add(
                Single.fromCallable(() -> isNameTaken(item, newName))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                taken -> onNameChecked(item, newName, taken),
                                this::onNameCheckError
                        )
        );
    }

    /**
     * Only playlists are looked up by name in the DAO. Every other type returns false, so its
     * rename goes ahead whatever names already exist.
     */
    private static Boolean isNameTaken(Object item, String name) {
        if (item instanceof Playlist) {
            return AppModule.getInstance().getDaoHelper().getPlaylistByName(name) != null;
        }
        return false;
    }


    /**
     * A taken name shows a toast and keeps the screen open so the user can edit it. A free name
     * starts the rename, which shows the overlay again.
     */
    private void onNameChecked(Object item, String newName, Boolean taken) {
        hideLoadingProgress();
        if (taken) {
            if (item instanceof Playlist)
                MusicUtils.showToastRes(context, R.string.str_msg_playlist_name_exist, "plname_exist");
            else if (item instanceof Album)
                MusicUtils.showToastRes(context, R.string.str_msg_album_name_exist, "plname_exist");
            else if (item instanceof Genre)
                MusicUtils.showToastRes(context, R.string.str_msg_genre_name_exist, "plname_exist");
            else if (item instanceof Artist)
                MusicUtils.showToastRes(context, R.string.str_msg_artist_name_exist, "plname_exist");
        } else {
            rename(item, newName);
        }
    }

    /**
     * On a failed check the overlay is hidden and nothing is renamed; the screen stays open.
     */
    private void onNameCheckError(Throwable throwable) {
        hideLoadingProgress();
    }

    /**
     * Toolbar navigation handler, attached in bindTagFields.
     */
    private void onBackClick(View view) {
        FirebaseEvents.logEvent(AudioEditTagEv.BACK);
        getBaseActivity2().onBackPressed();
    }

    /**
     * Only a RESULT_OK reply with data is read. coverAction takes any returned value, but only 1
     * and 0 change the song or the image.
     */
    private void onCoverResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                coverAction = data.getIntExtra("EDIT_COVER_ACTION", -1);
                // 1: a new cover was saved to the temp file, 0: cover reset to default
                if (coverAction == 1) {
                    // With this flag set, saveSongTags moves the temp file to the song's cover
                    // path when the user saves.
                    song.setCphoto(true);
                    reloadSongCover("_tmp");
                } else if (coverAction == 0) {
                    // Combined with coverAction 0, this makes reloadSongCover show the art
                    // embedded in the audio file rather than any stored custom cover.
                    song.setCphoto(false);
                    reloadSongCover("");
                }
            }
        }
    }

    /**
     * The argument is the stored cover preference value, not the album name. getAlbumCoverPath
     * turns that value into the file to delete.
     */
    private static void deleteAlbumCover(String album) {
        MusicUtils.deleteFileQuietly(MusicUtils.getAlbumCoverPath(album));
    }

    /**
     * The completion and error handlers are empty because the deletion result is not used.
     * Supplying an error consumer keeps a failure away from RxJava's global error handler.
     */
    private static void onAlbumCoverRemoved() {
    }

    private static void onAlbumCoverRemoveError(Throwable throwable) {
    }

    /**
     * Like deleteAlbumCover, this takes the stored preference value and deletes the file that
     * getArtistCoverPath maps it to.
     */
    private static void deleteArtistCover(String artist) {
        MusicUtils.deleteFileQuietly(MusicUtils.getArtistCoverPath(artist));
    }

    private static void onArtistCoverRemoved() {
    }

    private static void onArtistCoverRemoveError(Throwable throwable) {
    }

    /**
     * doRename runs on the io scheduler, and its Boolean is handed to onRenameDone on the main
     * thread. Single.delay holds the success signal back 400 ms on its own scheduler; an error
     * signal is not delayed.
     */
    public void rename(Object item, String newName) {
        showLoadingProgress();
        ContextMenuHelper contextMenuHelper = new ContextMenuHelper(context, getTrackingName());
        Disposable disposable = Single.fromCallable(() -> doRename(item, newName, contextMenuHelper))
                .subscribeOn(Schedulers.io())
                .delay(400L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        success -> onRenameDone(item, newName, success),
                        this::onRenameError
                );
        if (disposables != null) disposables.add(disposable);
    }

    /**
     * After a successful album or artist rename, the old name's cover preference is always
     * removed. The old cover file is deleted only when no copy was made. Example: album "A" has
     * cover value v and "B" has none. doRename maps "B" to v and sets coverCopied, so success
     * keeps the file for "B", while failure removes "B"'s mapping and leaves "A" untouched.
     */
    private void onRenameDone(Object item, String newName, Boolean success) {
        hideLoadingProgress();
        if (success) {
            if (item instanceof Album) {

                Album album = (Album) item;
                String coverValue = PreferenceHelper.getAlbumCoverValue(context, album.getAlbumName());
                // remove album cover saved
                if (!coverCopied)
                    if (coverValue != null)
                        Completable.fromAction(() -> deleteAlbumCover(coverValue))
                                .subscribeOn(Schedulers.io())
                                .subscribe(
                                        SongTagEditFragment::onAlbumCoverRemoved,
                                        SongTagEditFragment::onAlbumCoverRemoveError
                                );
                PreferenceHelper.removeAlbumCover(context, album.getAlbumName());
            } else if (item instanceof Artist) {
                Artist artist = (Artist) item;
                String coverValue = PreferenceHelper.getArtistCoverValue(context, artist.getArtistName());
                // remove artist cover saved
                if (!coverCopied)
                    if (coverValue != null)
                        Completable.fromAction(() -> deleteArtistCover(coverValue))
                                .subscribeOn(Schedulers.io())
                                .subscribe(
                                        SongTagEditFragment::onArtistCoverRemoved,
                                        SongTagEditFragment::onArtistCoverRemoveError
                                );
                PreferenceHelper.removeArtistCover(context, artist.getArtistName());
            }
        }

        // Undoes the preference copy made in doRename when the songs could not be renamed.
        if (coverCopied && !success) {
            if (item instanceof Album) {
                PreferenceHelper.removeAlbumCover(context, newName);
            } else if (item instanceof Artist) {
                PreferenceHelper.removeArtistCover(context, newName);
            }
        }
        // The screen is left whether the rename succeeded or not.
        getBaseActivity2().onBackPressed();
    }

    /**
     * Unlike onRenameDone, a thrown error keeps the screen open and only logs the message.
     */
    private void onRenameError(Throwable throwable) {
        hideLoadingProgress();
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * Runs on the io thread. For albums and artists, the cover preference is copied to the new
     * name only when the old name has one and the new name has none, so an existing cover under
     * the new name is never overwritten.
     */
    private Boolean doRename(Object item, String newName, ContextMenuHelper contextMenuHelper) {
        boolean success = true;
        if (item instanceof Album) {
            Album album = (Album) item;
            String currentName = album.getAlbumName();

            // copy album cover
            String oldCoverValue = PreferenceHelper.getAlbumCoverValue(context, currentName);
            String newCoverValue = PreferenceHelper.getAlbumCoverValue(context, newName);
            if (oldCoverValue != null && newCoverValue == null) {
                coverCopied = true;
                PreferenceHelper.saveAlbumCover(context, newName, oldCoverValue);
            }

            // The result comes from the helper renaming the tags of every song in the album; the
            // same pattern applies to artists and genres below.
            success = contextMenuHelper.renameAlbumSongs(album, newName);
        } else if (item instanceof Artist) {
            Artist artist = (Artist) item;
            String currentName = artist.getArtistName();

            // copy artist cover
            String oldCoverValue = PreferenceHelper.getArtistCoverValue(context, currentName);
            String newCoverValue = PreferenceHelper.getArtistCoverValue(context, newName);
            if (oldCoverValue != null && newCoverValue == null) {
                coverCopied = true;
                PreferenceHelper.saveArtistCover(context, newName, oldCoverValue);
            }

            success = contextMenuHelper.renameArtistSongs(artist, newName);
        } else if (item instanceof Playlist) {
            Playlist playlist = (Playlist) item;
            // The name is set on the passed playlist object itself before the DAO update, so item
            // carries the new name whatever the update returns.
            playlist.setPlaylistName(newName);
            success = AppModule.getInstance().getDaoHelper().updatePlayList(playlist);
        } else if (item instanceof Genre) {
            success = contextMenuHelper.renameGenreSongs((Genre) item, newName);
        }
        return success;
    }

    /**
     * Runs on the io thread. It builds a tag-updated copy, updates the database and the play
     * queue, then writes the tags. Exceptions propagate to onSaveError.
     */
    private static void saveSongTags(Song song, Map<FieldKey, String> map, Context context) {
        Song updatedSong = MusicUtils.copySongWithTags(song, map);
        // A cover picked on this screen waits in the temp file until the save makes it the song's cover.
        if (song.getCphoto() && new File(MusicUtils.getPhotoCoverPath(song.getId() + ""))
                .renameTo(new File(MusicUtils.getSongCoverPath(song.getCursorId(), song.getId(), song.getPhotoName()))))
            updatedSong.setCustomPhotoLastModified(System.currentTimeMillis());
        // Lyrics records are updated from the song's key mapping before the song row is replaced.
        AppModule.getInstance().getDaoHelper().updateLyricsInfoWhenEditTags(updatedSong, song.getKeyMapping());
        AppModule.getInstance().getDaoHelper().updateSong(updatedSong); // update database

        // update playing queue
        MusicPlayer.updateSongsInQueue(Collections.singletonList(updatedSong)); // update current queue

        boolean isSuccess = SongMediaStore.updateSongMetadata(
                context, updatedSong
        );
        // Writing tags straight into the audio file is the fallback, used only when the MediaStore
        // update reports failure. It is given the original song and the tag map.
        if (isSuccess) return;

        MusicUtils.writeTagsToFile(song, map);
    }

    /**
     * Posts the success event on the default bus before leaving the screen.
     */
    private void onSaveSuccess() {
        hideLoadingProgress();
        EventBus.getDefault().post(new EventEnvelope(Event.EDIT_TAG_SUCCESS));
        getBaseActivity2().onBackPressed();
    }

    /**
     * A save failure hides the overlay and logs the message; the edits stay on screen.
     */
    private void onSaveError(Throwable throwable) {
        hideLoadingProgress();
        DebugLog.loge(throwable.getMessage());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = LayoutInflater.from(getContext()).inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, root);
        getBaseActivity2().updateTheme(root.findViewById(R.id.root_container));
        return root;
    }

    /**
     * Unbinding clears the bound view fields, which is why the overlay methods check frLoading for
     * null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (unbinder != null && unbinder != Unbinder.EMPTY) unbinder.unbind();
        unbinder = null;
    }

    /**
     * Native ads are requested again on every resume when allowed. A remote flag picks which
     * AdsModule call fills the bottom container.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AdsUtils.shouldShowAds(getContext())) {
            if (AdsRemoteConfig.getInstance().isDisabledFeatureTwo()) {
                AdsModule.getInstance().showNativeAds(frBottomNativeAds);
            } else {
                AdsModule.getInstance().showNativeAd(frBottomNativeAds);
            }
        }
    }

    /**
     * Keeps the edited song, including a custom-photo flag set by a cover result, so that onCreate
     * can restore it after recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (song != null)
            outState.putParcelable("EDIT_TAG_SONG", song);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initArguments();
        FirebaseEvents.logExtraEvent("app_screen_view", "song_tags_editor");
    }

    /**
     * hideLoadingProgress hides the loading overlay and showLoadingProgress shows it.
     */
    @Override
    public void hideLoadingProgress() {
        // frLoading is null before binding and after onDestroyView, so a background result that
        // arrives late changes nothing here.
        if (frLoading != null) frLoading.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingProgress() {
        if (frLoading != null) frLoading.setVisibility(View.VISIBLE);
    }

    private int getLayoutId() {
        return R.layout.fragment_edit_tag_song;
    }

    /**
     * The adjust-pan input mode is set on the host activity's window, not just this view. Without
     * arguments, nothing is bound and no cover is loaded.
     */
    private void initArguments() {
        getBaseActivity2().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // An EnumMap iterates in enum declaration order (Song, Album, Playlist, Genre, Artist),
        // not in the order of these puts.
        EnumMap<TagType, String> tags = new EnumMap<>(TagType.class);
        tags.put(TagType.Song, "EXTRA_SONG_OBJ");
        tags.put(TagType.Artist, "EXTRA_ARTIST_OBJ");
        tags.put(TagType.Album, "EXTRA_ALBUM_OBJ");
        tags.put(TagType.Playlist, "EXTRA_PLAYLIST_OBJ");
        tags.put(TagType.Genre, "EXTRA_GENRE_OBJ");

        readArguments(bundle, tags);

        // bindTagFields must run first because it assigns the album, artist, playlist and genre
        // fields that loadCover reads.
        bindTagFields();
        loadCover();
    }

    /**
     * Picks a cover source for each type. Album and artist prefer a stored preference file over
     * their art URI. A playlist uses its own cover if flagged, else its avatar song's custom
     * cover, else the avatar's audio file, or an empty path when there is no avatar. A genre uses
     * its local file if it exists. The Song branch falls through to the chain below, which matches
     * nothing for songs.
     */
    private void loadCover() {
        if (tagType == TagType.Song) {
            if (song == null) return;
            reloadSongCover("");
        }

        if (tagType == TagType.Album) {
            String coverValue = PreferenceHelper.getAlbumCoverValue(context, album.getAlbumName());
            if (coverValue != null)
                MusicUtils.loadCoverWithPreference(context, MusicUtils.getAlbumCoverPath(coverValue),
                        R.drawable.ic_cover_album_default, ivCover);
            else MusicUtils.loadObjectImage(
                    context, album.getAlbumArtUri(), R.drawable.ic_cover_album_default, ivCover
            );
        } else if (tagType == TagType.Artist) {
            String coverValue = PreferenceHelper.getArtistCoverValue(context, artist.getArtistName());
            if (coverValue != null)
                MusicUtils.loadCoverWithPreference(context, MusicUtils.getArtistCoverPath(coverValue),
                        R.drawable.ic_cover_artist_default, ivCover);
            else MusicUtils.loadObjectImage(
                    context, artist.getAlbumArtUri(), R.drawable.ic_cover_artist_default, ivCover
            );
        } else if (tagType == TagType.Playlist) {
            if (playlist == null) return;
            if (playlist.getCphoto()) {
                MusicUtils.loadDefaultSongCover(context, MusicUtils.getPlaylistCoverPath("" + playlist.getId()), ivCover);
            } else if (playlist.getSongAvatar() != null && playlist.getSongAvatar().getCphoto()) {
                MusicUtils.loadCoverWithPreference(context, MusicUtils.getSongCoverPath(
                        playlist.getSongAvatar().getCursorId(),
                        playlist.getSongAvatar().getId(),
                        playlist.getSongAvatar().getPhotoName()), R.drawable.ic_cover_album_default, ivCover);
            } else {
                MusicUtils.loadLocalCover(
                        context, playlist.getSongAvatar() != null ? playlist.getSongAvatar().data : "",
                        R.drawable.ic_cover_album_default, ivCover);
            }
        } else if (tagType == TagType.Genre) {
            File localFile = new File(MusicUtils.getGenreCoverPath(String.valueOf(genre.getId())));
            if (localFile.exists()) {
                MusicUtils.loadCoverWithPreference(context, localFile.getPath(),
                        R.drawable.ic_cover_song_default, ivCover);
            } else {
                MusicUtils.loadObjectImage(
                        context, genre.getAlbumArtUri(), R.drawable.ic_cover_song_default, ivCover
                );
            }
        }
    }

    /**
     * Only the song type shows and fills the album, artist and genre inputs. The other types reuse
     * the title input for their name and relabel it.
     */
    private void bindTagFields() {
        switch (tagType) {
            case Song:
                setViewsVisible(true, albumTitle, ed_artist, ed_genre, lbAlbum, lbArtist, lbGenre);
                // A song restored in onCreate takes precedence over the argument item.
                if (song == null) song = (Song) item;
                tvTitle.setText(song.getTitle());
                // The cursor is moved to the end of each filled text, for title, album and artist
                // only.
                if (song.getTitle() != null) setCursorEnd(tvTitle, song.getTitle().length());

                albumTitle.setText(song.getAlbumName());
                if (song.getAlbumName() != null) setCursorEnd(albumTitle, song.getAlbumName().length());

                ed_artist.setText(song.getArtistName());
                if (song.getArtistName() != null) setCursorEnd(ed_artist, song.getArtistName().length());

                ed_genre.setText(song.getGenreName());
                break;
            case Artist:
                artist = (Artist) item;
                tvTitle.setText(artist.getArtistName());
                lbTitle.setText(R.string.str_lbl_artist_name);
                break;
            case Album:
                album = (Album) item;
                tvTitle.setText(album.getAlbumName());
                lbTitle.setText(R.string.str_lbl_album_name);
                break;
            case Playlist:
                playlist = (Playlist) item;
                tvTitle.setText(playlist.getPlaylistName());
                lbTitle.setText(R.string.str_lbl_playlist_name);
                break;
            case Genre:
                genre = (Genre) item;
                tvTitle.setText(genre.getGenreName());
                lbTitle.setText(R.string.str_lbl_genre_name);
                break;
        }
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    /**
     * The empty click handler makes the loading overlay clickable, so it consumes taps meant for
     * the views beneath it while work is running.
     */
    @OnClick(R.id.vg_loading)
    public void clickFake() {
    }

    /**
     * For songs, the cover activity is told to save to the temp file, and its reply comes back
     * through coverLauncher. It opens only if the song still exists in the database. Other types
     * pass a type code (1 album or artist, 2 playlist, 4 genre) and the item. No result is read
     * for those; the cover reloads when onCoverChange receives a cover event.
     */
    @OnClick({R.id.btn_change_cover, R.id.iv_cover_edit_tag})
    void changeCover() {
        FirebaseEvents.logEvent(AudioEditTagEv.CHANGE_COVER);
        if (tagType == TagType.Song) {
            Intent intent = new Intent(requireActivity(), ActivityChangeCover.class);
            intent.putExtra("LONG_SONG_ID_KEY", song.getId());
            intent.putExtra("SAVE_COVER_TO_TEMP", true);
            Song checkExistedSong = AppModule.getInstance().getDaoHelper().getSong(song.getId());
            if (checkExistedSong != null)
                coverLauncher.launch(intent);
        } else {
            Intent intent = new Intent(requireActivity(), ActivityChangeCover.class);
            int type = 0;
            switch (tagType) {
                case Album:
                case Artist:
                    type = 1;
                    break;
                case Playlist:
                    type = 2;
                    break;
                case Genre:
                    type = 4;
                    break;
            }
            intent.putExtra("EDIT_COVER_TYPE_KEY", type);
            intent.putExtra("EDIT_COVER_OBJ", item);
            startActivity(intent);
        }
    }

    /**
     * An empty or null version shows the stored custom cover when the song is flagged and the
     * cover was not reset, and otherwise the art embedded in the audio file. "_tmp" shows the temp
     * file just written by the cover activity. Any other value does nothing.
     */
    private void reloadSongCover(String version) {
        if (version == null || version.isEmpty()) {
            if (song.getCphoto() && coverAction != 0)
                loadCoverFromPath(getContext(), MusicUtils.getSongCoverPath(
                        song.getCursorId(), song.getId(), song.getPhotoName()),
                        R.drawable.ic_cover_song_default, ivCover);
            else
                loadCoverFromFile(getContext(), song.data, R.drawable.ic_cover_song_default, ivCover);
        } else if ("_tmp".equals(version)) {
            String path = MusicUtils.getPhotoCoverPath(song.getId() + "");
            loadCoverFromPath(getContext(), path, R.drawable.ic_cover_song_default, ivCover);
        }
    }

    /**
     * Also used by save when there is no song to write.
     */
    @OnClick(R.id.btn_cancel)
    void dismiss() {
        FirebaseEvents.logEvent(AudioEditTagEv.CANCEL);
        getBaseActivity2().onBackPressed();
    }

    /**
     * A title is required for every type. For songs, blank album, artist or genre fields are saved
     * as "<unknown>": an album field holding only spaces trims to "" and becomes "<unknown>".
     */
    @OnClick(R.id.btn_ok)
    protected void save() {
        FirebaseEvents.logEvent(AudioEditTagEv.CONFIRM);
        String titleStr = tvTitle.getText().toString().trim();
        if (TextUtils.isEmpty(titleStr)) {
            MusicUtils.showToastRes(getActivity(), R.string.str_msg_song_title_empty, "detagsong");
            return;
        }

        // The keyboard is hidden before the overlay appears; this needs an activity window and an
        // attached view.
        if (context instanceof Activity && getView() != null) {
            WindowCompat.getInsetsController(((Activity) context).getWindow(), getView())
                    .hide(WindowInsetsCompat.Type.ime());
        }

        switch (tagType) {
            case Song:
                String albumStr = albumTitle.getText().toString().trim();
                String artistStr = ed_artist.getText().toString().trim();
                String genreStr = ed_genre.getText().toString().trim();
                if (TextUtils.isEmpty(albumStr)) albumStr = "<unknown>";
                if (TextUtils.isEmpty(artistStr)) artistStr = "<unknown>";
                if (TextUtils.isEmpty(genreStr)) genreStr = "<unknown>";
                if (song == null) {
                    dismiss();
                    return;
                }
                Map<FieldKey, String> map = new EnumMap<>(FieldKey.class);
                map.put(FieldKey.TITLE, titleStr);
                map.put(FieldKey.ALBUM, albumStr);
                map.put(FieldKey.ARTIST, artistStr);
                map.put(FieldKey.GENRE, genreStr);
                saveTagsAsync(getActivity(), song, map);
                break;
            case Album:
            case Artist:
            case Playlist:
            case Genre:
                checkAndRename(item, titleStr);
                break;
        }
    }

    /**
     * Loads art embedded in the audio file through the AudioFileCover model, with no disk cache.
     * The file's lastModified time, which is 0 for a missing file, is part of the signature, so a
     * changed file gets a new cache key instead of a stale memory hit. Load setup errors are only
     * logged.
     */
    void loadCoverFromFile(Context context, String filepath, @DrawableRes int resId, ImageView imageView) {
        try {
            File imgFile = new File(filepath);
            Glide.with(context)
                    .load(new AudioFileCover(filepath))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(resId)
                    .placeholder(resId)
                    .signature(new MediaStoreSignature("", imgFile.lastModified(), 0))
                    .into(imageView);
        } catch (Exception ignored) {
            DebugLog.loge(ignored);
        }
    }

    /**
     * Same as loadCoverFromFile, but Glide decodes the image file at filepath directly. A
     * rewritten temp cover has a newer lastModified, so it is not served from the memory cache.
     */
    void loadCoverFromPath(Context context, String filepath, @DrawableRes int resId, ImageView imageView) {
        try {
            File imgFile = new File(filepath);
            Glide.with(context)
                    .load(filepath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(resId)
                    .placeholder(resId)
                    .signature(new MediaStoreSignature("", imgFile.lastModified(), 0))
                    .into(imageView);
        } catch (Exception ignored) {
            DebugLog.loge(ignored);
        }
    }

    /**
     * The first key present, in EnumMap order, decides tagType and item. If no key matches, both
     * keep their previous values.
     */
    void readArguments(Bundle bundle, EnumMap<TagType, String> tags) {
        for (Map.Entry<TagType, String> tag : tags.entrySet()) {
            if (bundle.containsKey(tag.getValue())) {
                tagType = tag.getKey();
                item = bundle.getParcelable(tag.getValue());
                break;
            }
        }
    }

    /**
     * setSelection throws when the index is outside the text; any such exception is ignored here.
     */
    private void setCursorEnd(EditText edittext, int length) {
        try {
            edittext.setSelection(length);
        } catch (Exception ignore) {
        }
    }

    private void setViewsVisible(boolean visible, View... views) {
        if (visible) for (View view : views)
            view.setVisibility(View.VISIBLE);
        else for (View view : views)
            view.setVisibility(View.GONE);
    }

    /**
     * Shows the overlay and runs saveSongTags on the io scheduler. Completion or error is handled
     * on the main thread.
     */
    void saveTagsAsync(Context context, Song song, Map<FieldKey, String> map) {
        showLoadingProgress();
        disposables.add(
                Completable.fromAction(() -> saveSongTags(song, map, context))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::onSaveSuccess,
                                this::onSaveError
                        )
        );
    }

    /**
     * Runs on the main thread and reloads the cover for the four cover or list change events; all
     * other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoverChange(EventEnvelope e) {
        switch (e.getEvent()) {
            case COVER_ALBUM_CHANGED:
            case COVER_ARTIST_CHANGED:
            case GENRE_LIST_CHANGED:
            case COVER_PLAYLIST_CHANGED:
                loadCover();
                break;
        }
    }

    /**
     * The bus registration made here is undone in onDestroyView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This song is kept over the argument item when bindTagFields runs for the Song type.
        if (savedInstanceState != null) {
            if (savedInstanceState.getParcelable("EDIT_TAG_SONG") != null)
                song = savedInstanceState.getParcelable("EDIT_TAG_SONG");
        }

        // Captured once here; context-dependent calls later use this value.
        context = getContext();
        EventBus.getDefault().register(this);
    }

    /**
     * Each supported type gets exactly one EXTRA key. A song is also stored under EDIT_TAG_SONG.
     * Any other object, null included, produces an empty bundle, so no type is found when the
     * arguments are read.
     */
    public static SongTagEditFragment newInstance(Object item) {
        Bundle bundle = new Bundle();
        if (item instanceof Song) {
            bundle.putParcelable("EXTRA_SONG_OBJ", (Parcelable) item);
            bundle.putParcelable("EDIT_TAG_SONG", (Parcelable) item);
        } else if (item instanceof Album) {
            bundle.putParcelable("EXTRA_ALBUM_OBJ", (Parcelable) item);
        } else if (item instanceof Artist) {
            bundle.putParcelable("EXTRA_ARTIST_OBJ", (Parcelable) item);
        } else if (item instanceof Genre) {
            bundle.putParcelable("EXTRA_GENRE_OBJ", (Parcelable) item);
        } else if (item instanceof Playlist) {
            bundle.putParcelable("EXTRA_PLAYLIST_OBJ", (Parcelable) item);
        }
        SongTagEditFragment fragment = new SongTagEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The declaration order sets the priority readArguments uses when it scans the argument keys.
     */
    private enum TagType {
        Song, Album, Playlist, Genre, Artist
    }

}
