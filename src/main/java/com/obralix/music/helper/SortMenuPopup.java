/*
 * Builds and shows one sort popup anchored to a view. Its visible sections and checked options
 * depend on a string tag naming the list being sorted, such as SONG, ALBUM, PLAYLIST or
 * ALBUM_DETAILS. showSortMenu inflates the layout and places the window above or below the anchor
 * through showPopup. It then reads that tag's stored sort key and ascending flag from
 * PreferenceHelper into boolean fields and copies them onto the radio buttons and the checkbox.
 * Each option's click handler writes the chosen key back, posts an EventBus envelope or a
 * SortEventPoster call so the list can re-sort, and dismisses the window; the SONG tag also
 * exposes song-hiding controls that share the view fields set by the latest showSortMenu call.
 */
package com.obralix.music.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.sorts.AlbumSort;
import com.obralix.music.data.models.sorts.ArtistSort;
import com.obralix.music.data.models.sorts.GenreSort;
import com.obralix.music.data.models.sorts.PlaylistSort;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.evenbus.Event;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.exclude.BlacklistActivity;
import com.obralix.music.ui.playlist.details.DragGuideDialog;
import com.obralix.music.ui.settings.ChooseTimeToHideSongDialog;
import com.obralix.music.utils.MusicUtils;

import app.events.EventEnvelope;
import org.greenrobot.eventbus.EventBus;


/**
 * One instance can serve repeated showSortMenu calls. Each call dismisses and replaces the window
 * and rebinds every view field. The boolean sort fields persist between calls until they are
 * reloaded.
 */
@Deprecated
public class SortMenuPopup {
    /**
     * Used for preferences, resources, inflation and starting activities. showPopup casts it to
     * Activity, and showHideTimeDialog casts it to AppCompatActivity, so those paths need a
     * context of that kind.
     */
    private Context context;
    /**
     * Created once per instance from the same context. The library-wide album, artist, genre and
     * playlist options, and the song options of the SONG tag, post through it instead of building
     * EventEnvelopes here.
     */
    private SortEventPoster sortActions;
    /**
     * Mirrors the ascending checkbox for the current tag. loadAscendingForTab loads it, the
     * checkbox handler flips it, and saveAscendingForTab stores it.
     */
    private boolean sortAscending = false;
    /**
     * True when the stored key is SongSort.MANUAL. Only the AUDIO_BOOK branch of loadSortOptions
     * writes it. updateRadioStates uses it for the drag radio on every tag except PLAYLIST.
     */
    private boolean sortManual = false;
    /**
     * True when the stored key is SongSort.ORDER_IN_ALBUM. Only the ALBUM_DETAILS and
     * FOLDER_DETAILS branches write it; other tags leave the value from an earlier load.
     */
    private boolean sortOrderOfAlbum = false;
    /**
     * sortByName through sortByDateModifiedReal describe the song sort key for the current tag.
     * loadSortOptions sets each one to whether the stored key equals its constant, so among the
     * flags a branch assigns, at most one is true, and all are false when the stored key matches
     * none of them.
     */
    private boolean sortByName = false;
    private boolean sortByArtist = false;
    private boolean sortByAlbum = false;
    private boolean sortByDuration = false;
    private boolean sortByDateModified = false;
    private boolean sortByDateModifiedReal = false;
    /**
     * The album, genre, artist and playlist flags come from library-wide preferences. They are
     * reloaded on every load, whatever the tag.
     */
    private boolean sortAlbumByName = false;
    private boolean sortAlbumByTrackCount = false;
    private boolean sortGenreByName = false;
    private boolean sortGenreByTrackCount = false;
    private boolean sortArtistByName = false;
    private boolean sortArtistByAlbumCount = false;
    private boolean sortArtistByTrackCount = false;
    private boolean sortPlaylistByName = false;
    private boolean sortPlaylistByDateAdded = false;
    private boolean sortPlaylistByDateModified = false;
    private boolean sortPlaylistManual = false;

    /**
     * Sections of popup_more_sort, shown or hidden per tag by updateMenuVisibility. Like every
     * view field here, they point into the view inflated by the latest showSortMenu call and are
     * null before the first one.
     */
    private LinearLayout layoutMenuSong;
    private LinearLayout layoutMenuAlbum;
    private LinearLayout layoutMenuGenre;
    private LinearLayout layoutMenuArtists;
    private LinearLayout layoutMenuPlaylist;
    private LinearLayout layoutHideSong;
    private LinearLayout layoutHideFolder;
    private View lineHideSong;
    private View lineHideFolder;
    /**
     * Package-private, unlike the other view fields. showHideTimeDialog and onHideSongSwitchTouch
     * read and write it together with textHideShortTime, so they act on the latest popup's switch
     * and label and need showSortMenu to have run first.
     */
    SwitchCompat switchHideSong;
    TextView textHideShortTime;
    /**
     * The window from the latest showSortMenu call. It is replaced on each call, and every option
     * handler dismisses it after acting.
     */
    private PopupWindow popupWindow;
    private LinearLayout layoutSortOrderOfAlbum;
    private LinearLayout layoutSortAlbum;
    private LinearLayout layoutSortArtist;
    private LinearLayout layoutSortDrag;
    private ImageView imgGuideHold;
    /**
     * One radio per sort key. The handlers check and clear these by hand, so a group shows a
     * single checked button only because each handler clears its siblings.
     */
    private RadioButton radioSortDrag;
    private RadioButton radioSortOrderOfAlbum;
    private RadioButton radioSortTitle;
    private RadioButton radioSortAlbum;
    private RadioButton radioSortArtists;
    private RadioButton radioSortDuration;
    private RadioButton radioSortDateModified;
    private RadioButton radioSortDateAdded;
    private RadioButton radioSortAlbumAlbums;
    private RadioButton radioSortTrackCountAlbums;
    private RadioButton radioSortGenreName;
    private RadioButton radioSortTrackCountGenre;
    private RadioButton radioSortArtistArtists;
    private RadioButton radioArtistAlbumCount;
    private RadioButton radioArtistTrackCount;
    private RadioButton radioSortPlaylist;
    private RadioButton radioSortSongDateModified;
    private RadioButton radioSortSongDateModifiedReal;

    /**
     * showHideTimeDialog does not depend on this field.
     */
    private BaseFragment fragment = null;

    /**
     * Only stores the context and creates the event poster; no views exist until showSortMenu
     * runs.
     */
    public SortMenuPopup(Context context) {
        this.context = context;
        sortActions = new SortEventPoster(context);
    }

    /**
     * Turns the stored preferences for a tag into the boolean fields that updateRadioStates copies
     * to the radios. Each branch reads the song sort key of its own list and calls the getter once
     * per comparison, so it reads the same key six or seven times. The last block reads the album,
     * artist, playlist and genre keys for every tag.
     */
    private void loadSortOptions(String tag) {

        // The only branch that sets sortManual, which matches the drag row that showSortMenu shows
        // only for AUDIO_BOOK and PLAYLIST. For example, a stored SongSort.MANUAL makes sortManual
        // true and the six other flags false.
        if (tag.equals("AUDIO_BOOK")) {
            sortManual = PreferenceHelper.getAudiobookSortBy(context).equals(SongSort.MANUAL);
            sortByName = PreferenceHelper.getAudiobookSortBy(context).equals(SongSort.NAME);
            sortByAlbum = PreferenceHelper.getAudiobookSortBy(context).equals(SongSort.ALBUM);
            sortByArtist = PreferenceHelper.getAudiobookSortBy(context).equals(SongSort.ARTIST);
            sortByDuration = PreferenceHelper.getAudiobookSortBy(context).equals(SongSort.DURATION);
            sortByDateModified = PreferenceHelper.getAudiobookSortBy(context).equals(SongSort.DATE_MODIFIED);
            sortByDateModifiedReal = PreferenceHelper.getAudiobookSortBy(context).equals(SongSort.DATE_MODIFIED_REAL);
        } else if (tag.equals("ADD_SONG_TO_PLAYLIST")) {
            sortByName = PreferenceHelper.getSongSortPlaylistDetailsBy(context).equals(SongSort.NAME);
            sortByAlbum = PreferenceHelper.getSongSortPlaylistDetailsBy(context).equals(SongSort.ALBUM);
            sortByArtist = PreferenceHelper.getSongSortPlaylistDetailsBy(context).equals(SongSort.ARTIST);
            sortByDuration = PreferenceHelper.getSongSortPlaylistDetailsBy(context).equals(SongSort.DURATION);
            sortByDateModified = PreferenceHelper.getSongSortPlaylistDetailsBy(context).equals(SongSort.DATE_MODIFIED);
            sortByDateModifiedReal = PreferenceHelper.getSongSortPlaylistDetailsBy(context).equals(SongSort.DATE_MODIFIED_REAL);
        } else if (tag.equals("ADD_SONG_TO_BOOK")) {
            sortByName = PreferenceHelper.getAddSongBookSortBy(context).equals(SongSort.NAME);
            sortByAlbum = PreferenceHelper.getAddSongBookSortBy(context).equals(SongSort.ALBUM);
            sortByArtist = PreferenceHelper.getAddSongBookSortBy(context).equals(SongSort.ARTIST);
            sortByDuration = PreferenceHelper.getAddSongBookSortBy(context).equals(SongSort.DURATION);
            sortByDateModified = PreferenceHelper.getAddSongBookSortBy(context).equals(SongSort.DATE_MODIFIED);
            sortByDateModifiedReal = PreferenceHelper.getAddSongBookSortBy(context).equals(SongSort.DATE_MODIFIED_REAL);
        } else if (tag.equals("ALBUM_DETAILS")) {
            // ALBUM_DETAILS sets sortOrderOfAlbum but not sortByAlbum, which keeps its earlier
            // value. updateMenuVisibility hides the album row for this tag.
            sortOrderOfAlbum = PreferenceHelper.getSongSortInAlbumBy(context).equals(SongSort.ORDER_IN_ALBUM);
            sortByName = PreferenceHelper.getSongSortInAlbumBy(context).equals(SongSort.NAME);
            sortByArtist = PreferenceHelper.getSongSortInAlbumBy(context).equals(SongSort.ARTIST);
            sortByDuration = PreferenceHelper.getSongSortInAlbumBy(context).equals(SongSort.DURATION);
            sortByDateModified = PreferenceHelper.getSongSortInAlbumBy(context).equals(SongSort.DATE_MODIFIED);
            sortByDateModifiedReal = PreferenceHelper.getSongSortInAlbumBy(context).equals(SongSort.DATE_MODIFIED_REAL);
        } else if (tag.equals("ARTIST_DETAILS")) {
            sortByName = PreferenceHelper.getSongSortArtistDetailsBy(context).equals(SongSort.NAME);
            sortByAlbum = PreferenceHelper.getSongSortArtistDetailsBy(context).equals(SongSort.ALBUM);
            sortByArtist = PreferenceHelper.getSongSortArtistDetailsBy(context).equals(SongSort.ARTIST);
            sortByDuration = PreferenceHelper.getSongSortArtistDetailsBy(context).equals(SongSort.DURATION);
            sortByDateModified = PreferenceHelper.getSongSortArtistDetailsBy(context).equals(SongSort.DATE_MODIFIED);
            sortByDateModifiedReal = PreferenceHelper.getSongSortArtistDetailsBy(context).equals(SongSort.DATE_MODIFIED_REAL);
        } else if (tag.equals("FOLDER_DETAILS")) {
            sortOrderOfAlbum = PreferenceHelper.getSongSortFolderDetailsBy(context).equals(SongSort.ORDER_IN_ALBUM);
            sortByName = PreferenceHelper.getSongSortFolderDetailsBy(context).equals(SongSort.NAME);
            sortByAlbum = PreferenceHelper.getSongSortFolderDetailsBy(context).equals(SongSort.ALBUM);
            sortByArtist = PreferenceHelper.getSongSortFolderDetailsBy(context).equals(SongSort.ARTIST);
            sortByDuration = PreferenceHelper.getSongSortFolderDetailsBy(context).equals(SongSort.DURATION);
            sortByDateModified = PreferenceHelper.getSongSortFolderDetailsBy(context).equals(SongSort.DATE_MODIFIED);
            sortByDateModifiedReal = PreferenceHelper.getSongSortFolderDetailsBy(context).equals(SongSort.DATE_MODIFIED_REAL);
        } else if (tag.equals("GENRE_DETAILS")) {
            sortByName = PreferenceHelper.getSongSortGenreDetailsBy(context).equals(SongSort.NAME);
            sortByAlbum = PreferenceHelper.getSongSortGenreDetailsBy(context).equals(SongSort.ALBUM);
            sortByArtist = PreferenceHelper.getSongSortGenreDetailsBy(context).equals(SongSort.ARTIST);
            sortByDuration = PreferenceHelper.getSongSortGenreDetailsBy(context).equals(SongSort.DURATION);
            sortByDateModified = PreferenceHelper.getSongSortGenreDetailsBy(context).equals(SongSort.DATE_MODIFIED);
            sortByDateModifiedReal = PreferenceHelper.getSongSortGenreDetailsBy(context).equals(SongSort.DATE_MODIFIED_REAL);
        } else {
            // Fallback for SONG and for any tag no branch names, including the library tags ALBUM,
            // ARTIST, PLAYLIST and GENRE. For those tags the song flags are set, but the song menu
            // is hidden.
            sortByName = PreferenceHelper.getSongSortBy(context).equals(SongSort.NAME);
            sortByAlbum = PreferenceHelper.getSongSortBy(context).equals(SongSort.ALBUM);
            sortByArtist = PreferenceHelper.getSongSortBy(context).equals(SongSort.ARTIST);
            sortByDuration = PreferenceHelper.getSongSortBy(context).equals(SongSort.DURATION);
            sortByDateModified = PreferenceHelper.getSongSortBy(context).equals(SongSort.DATE_MODIFIED);
            sortByDateModifiedReal = PreferenceHelper.getSongSortBy(context).equals(SongSort.DATE_MODIFIED_REAL);
        }

        // Loaded regardless of tag. For example, a stored ArtistSort.NO_OF_ALBUMS makes
        // sortArtistByAlbumCount true and the other two artist flags false.
        sortAlbumByName = PreferenceHelper.getAlbumSort(context).equals(AlbumSort.NAME);
        sortAlbumByTrackCount = PreferenceHelper.getAlbumSort(context).equals(AlbumSort.NO_OF_TRACKS);
        sortArtistByName = PreferenceHelper.getArtistSort(context).equals(ArtistSort.NAME);
        sortArtistByAlbumCount = PreferenceHelper.getArtistSort(context).equals(ArtistSort.NO_OF_ALBUMS);
        sortArtistByTrackCount = PreferenceHelper.getArtistSort(context).equals(ArtistSort.NO_OF_TRACKS);
        sortPlaylistByName = PreferenceHelper.getPlaylistSort(context).equals(PlaylistSort.NAME);
        sortPlaylistByDateAdded = PreferenceHelper.getPlaylistSort(context).equals(PlaylistSort.DATE_ADDED);
        sortPlaylistByDateModified = PreferenceHelper.getPlaylistSort(context).equals(PlaylistSort.DATE_MODIFIED);
        sortPlaylistManual = PreferenceHelper.getPlaylistSort(context).equals(PlaylistSort.MANUAL);
        sortGenreByName = PreferenceHelper.getGenreSort(context).equals(GenreSort.NAME);
        sortGenreByTrackCount = PreferenceHelper.getGenreSort(context).equals(GenreSort.NO_OF_TRACKS);
    }

    /**
     * Creates the window around the inflated view and shows it next to the anchor. It chooses
     * between the two arrow images by how much room lies above the anchor. Positions come from the
     * anchor's on-screen coordinates and the display height in pixels.
     */
    private void showPopup(View anchor, View view) {
        popupWindow = new PopupWindow(view,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With outside touches enabled and a non-null background set, a touch outside the popup
        // dismisses it; the window is not made focusable.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Both arrows live in the inflated view; each branch below shows exactly one of them.
        ImageView imvArrowUp = view.findViewById(R.id.pw_song_arrow_up);
        ImageView imvArrowDown = view.findViewById(R.id.pw_song_arrow_down);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // Anchor bounds in screen pixels. For example, an anchor at (900, 150) sized 120x48 gives
        // the rect from 900,150 to 1020,198.
        Rect rect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        // Only heightPixels is used, to turn the anchor's top into an offset from the bottom edge.
        // The cast requires context to be an Activity.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The int cast applies before the multiplication, so the pixel size is truncated first. A
        // dimension of 40.7 px gives 40, so MINY becomes 160.
        int MINY = (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item) * 4;
        int pt_arrow = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);
        // Horizontal gravity follows layout direction. The popup is pinned to the right edge, or
        // to the left edge in RTL, and its x offset of half the anchor's width is measured from
        // that edge, not from the anchor.
        int g = MusicUtils.isRtlLayout(context) ? Gravity.LEFT : Gravity.RIGHT;

        // Not enough room above the anchor: show below it with the up arrow
        if (rect.top < MINY + anchor.getHeight()) {
            // With the example rect and MINY 160, 150 < 160 + 48, so this branch runs. The popup's
            // top is placed pt_arrow pixels above the anchor's bottom at 198, so the up arrow
            // overlaps the anchor.
            imvArrowDown.setVisibility(View.GONE);
            imvArrowUp.setVisibility(View.VISIBLE);
            popupWindow.showAtLocation(anchor, g | Gravity.TOP, anchor.getWidth() / 2, rect.bottom - pt_arrow);
        } else {
            // With Gravity.BOTTOM, y is an offset from the bottom of the screen. With heightPixels
            // 2000, an anchor top of 1200 and pt_arrow 10, y is 790, so the popup's bottom edge
            // lands 10 px below the anchor's top, under the down arrow.
            imvArrowDown.setVisibility(View.VISIBLE);
            imvArrowUp.setVisibility(View.GONE);
            popupWindow.showAtLocation(anchor, g | Gravity.BOTTOM, anchor.getWidth() / 2, metrics.heightPixels - rect.top - pt_arrow);
        }
    }

    /**
     * Writes the ascending flag to the tag's own preference. The checks are separate ifs, but the
     * tags are distinct strings, so at most one setter runs. A tag outside the list stores
     * nothing, and the flag changes only in memory.
     */
    private void saveAscendingForTab(String tag, boolean checked) {
        if (tag.equals("AUDIO_BOOK")) {
            PreferenceHelper.setAudiobookSortAscending(context, checked);
        }
        if (tag.equals("SONG")) {
            PreferenceHelper.setSongSortAscending(context, checked);
        }
        if (tag.equals("ALBUM_DETAILS")) {
            PreferenceHelper.setSongSortInAlbumAscending(context, checked);
        }
        if (tag.equals("ARTIST_DETAILS")) {
            PreferenceHelper.setSongSortArtistDetailsAscending(context, checked);
        }
        if (tag.equals("GENRE_DETAILS")) {
            PreferenceHelper.setSongSortGenreDetailsAscending(context, checked);
        }
        if (tag.equals("FOLDER_DETAILS")) {
            PreferenceHelper.setSongSortFolderDetailsAscending(context, checked);
        }
        if (tag.equals("ADD_SONG_TO_PLAYLIST")) {
            PreferenceHelper.setAddSongPlaylistSortAscending(context, checked);
        }
        if (tag.equals("ADD_SONG_TO_BOOK")) {
            PreferenceHelper.setAddSongBookSortAscending(context, checked);
        }
        Log.d("sortdebug", "fragmentTAg :: " + tag);
        if (tag.equals("ALBUM")) {
            PreferenceHelper.setAlbumSortAscending(context, checked);
        }
        if (tag.equals("ARTIST")) {
            PreferenceHelper.setArtistSortAscending(context, checked);
        }
        if (tag.equals("PLAYLIST")) {
            PreferenceHelper.setPlaylistSortAscending(context, checked);
        }
        if (tag.equals("GENRE")) {
            PreferenceHelper.setGenreSortAscending(context, checked);
        }
    }

    /**
     * Copies the loaded flags onto every radio, including radios in hidden sections. It must run
     * after loadSortOptions, or the radios show the previous load's state.
     */
    private void updateRadioStates(String tag) {
        // The drag radio stands for PlaylistSort.MANUAL under PLAYLIST and for SongSort.MANUAL
        // otherwise. These match the two tags whose drag row is shown.
        if (tag.equals("PLAYLIST")) {
            radioSortDrag.setChecked(sortPlaylistManual);
        } else {
            radioSortDrag.setChecked(sortManual);
        }
        radioSortOrderOfAlbum.setChecked(sortOrderOfAlbum);
        radioSortTitle.setChecked(sortByName);
        radioSortAlbum.setChecked(sortByAlbum);
        radioSortArtists.setChecked(sortByArtist);
        radioSortDuration.setChecked(sortByDuration);
        radioSortSongDateModified.setChecked(sortByDateModified);
        radioSortSongDateModifiedReal.setChecked(sortByDateModifiedReal);
        radioSortAlbumAlbums.setChecked(sortAlbumByName);
        radioSortTrackCountAlbums.setChecked(sortAlbumByTrackCount);
        radioSortArtistArtists.setChecked(sortArtistByName);
        radioArtistAlbumCount.setChecked(sortArtistByAlbumCount);
        radioArtistTrackCount.setChecked(sortArtistByTrackCount);
        radioSortPlaylist.setChecked(sortPlaylistByName);
        radioSortDateAdded.setChecked(sortPlaylistByDateAdded);
        radioSortDateModified.setChecked(sortPlaylistByDateModified);
        radioSortGenreName.setChecked(sortGenreByName);
        radioSortTrackCountGenre.setChecked(sortGenreByTrackCount);
    }

    /**
     * Shows the label only while the hide-song preference is on. Its text is rewritten in both
     * cases.
     */
    private void updateHideShortTime(long duration_in_ms) {
        if (PreferenceHelper.getOnOffHideSong(context)) {
            textHideShortTime.setVisibility(View.VISIBLE);
        } else {
            textHideShortTime.setVisibility(View.GONE);
        }

        // Integer division drops the sub-second part: 45500 ms becomes 45. The result appears
        // between the two string resources as label, number and seconds word.
        textHideShortTime.setText(
                context.getResources().getString(R.string.str_lbl_hide_song_small) + " "
                        + duration_in_ms / 1000 + " "
                        + context.getResources().getString(R.string.str_lbl_seconds)
        );
    }

    /**
     * Shows the sections that fit the tag. The blocks are plain ifs, so SONG passes through two of
     * them. A section that a matching block does not mention keeps its visibility from the freshly
     * inflated layout, and an unknown tag changes nothing.
     */
    private void updateMenuVisibility(String tag) {
        // Song lists with no album context show only the song menu, without the order-in-album and
        // album rows.
        if (tag.equals("SONG")
                || tag.equals("AUDIO_BOOK")) {
            layoutMenuSong.setVisibility(View.VISIBLE);
            layoutSortOrderOfAlbum.setVisibility(View.GONE);
            layoutSortAlbum.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.GONE);
        }

        if (tag.equals("FOLDER_DETAILS")) {
            layoutMenuSong.setVisibility(View.VISIBLE);
            layoutSortOrderOfAlbum.setVisibility(View.VISIBLE);
            layoutSortAlbum.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.GONE);
        }

        // Artist detail lists hide the artist row; layoutSortAlbum is not touched here and keeps
        // its inflated visibility.
        if (tag.equals("ARTIST_DETAILS")) {
            layoutMenuSong.setVisibility(View.VISIBLE);
            layoutSortOrderOfAlbum.setVisibility(View.GONE);
            layoutSortArtist.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.GONE);
        }

        // Runs after the first SONG block has shown the song menu. Besides showing the rows, it
        // syncs the switch and label with the stored on/off flag and duration. No other tag makes
        // these rows visible.
        if (tag.equals("SONG")) {
            // show the hide-song / hide-folder settings
            layoutHideSong.setVisibility(View.VISIBLE);
            lineHideSong.setVisibility(View.VISIBLE);
            layoutHideFolder.setVisibility(View.VISIBLE);
            lineHideFolder.setVisibility(View.VISIBLE);
            switchHideSong.setChecked(PreferenceHelper.getOnOffHideSong(context));
            updateHideShortTime(PreferenceHelper.getDurationHideSong(context));

            layoutMenuGenre.setVisibility(View.GONE);
        }

        if (tag.equals("ALBUM_DETAILS")) {
            layoutMenuSong.setVisibility(View.VISIBLE);
            layoutSortOrderOfAlbum.setVisibility(View.VISIBLE);
            layoutSortAlbum.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.GONE);
        }

        if (tag.equals("ADD_SONG_TO_PLAYLIST")) {
            layoutMenuSong.setVisibility(View.VISIBLE);
            layoutSortOrderOfAlbum.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.GONE);
        }

        if (tag.equals("ADD_SONG_TO_BOOK")) {
            layoutMenuSong.setVisibility(View.VISIBLE);
            layoutSortOrderOfAlbum.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.GONE);
        }


        // Each of the four library tabs shows only its own menu and hides the song menu, so the
        // song radios cannot be reached there.
        if (tag.equals("ALBUM")) {
            layoutMenuSong.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.VISIBLE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.GONE);
        }

        if (tag.equals("ARTIST")) {
            layoutMenuSong.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.VISIBLE);
            layoutMenuAlbum.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.GONE);
        }

        if (tag.equals("PLAYLIST")) {
            layoutMenuSong.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.VISIBLE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.GONE);
        }

        if (tag.equals("GENRE")) {
            layoutMenuSong.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.VISIBLE);
        }

        if (tag.equals("GENRE_DETAILS")) {
            layoutMenuSong.setVisibility(View.VISIBLE);
            layoutSortOrderOfAlbum.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
            layoutMenuGenre.setVisibility(View.GONE);
        }
    }

    /**
     * Loads sortAscending from the tag's preference. It covers the same twelve tags as
     * saveAscendingForTab. An unknown tag leaves the field as it was: false on a new instance,
     * otherwise the previous tag's value.
     */
    private void loadAscendingForTab(String tag) {
        Log.d("sortdebug", "checkSortAscendingByTab :: " + tag);
        if (tag.equals("AUDIO_BOOK")) {
            sortAscending = PreferenceHelper.getAudiobookSortAscending(context);
        }
        if (tag.equals("SONG")) {
            sortAscending = PreferenceHelper.getSongSortAscending(context);
        }
        if (tag.equals("ALBUM_DETAILS")) {
            sortAscending = PreferenceHelper.getSongSortInAlbumAscending(context);
        }
        if (tag.equals("ARTIST_DETAILS")) {
            sortAscending = PreferenceHelper.getSongSortArtistDetailsAscending(context);
        }
        if (tag.equals("FOLDER_DETAILS")) {
            sortAscending = PreferenceHelper.getSongSortFolderDetailsAscending(context);
        }
        if (tag.equals("ADD_SONG_TO_PLAYLIST")) {
            sortAscending = PreferenceHelper.getAddSongPlaylistSortAscending(context);
        }
        if (tag.equals("ADD_SONG_TO_BOOK")) {
            sortAscending = PreferenceHelper.getAddSongBookSortAscending(context);
        }
        if (tag.equals("ALBUM")) {
            sortAscending = PreferenceHelper.getAlbumSortAscending(context);
        }
        if (tag.equals("ARTIST")) {
            sortAscending = PreferenceHelper.getArtistSortAscending(context);
        }
        if (tag.equals("PLAYLIST")) {
            sortAscending = PreferenceHelper.getPlaylistSortAscending(context);
        }
        if (tag.equals("GENRE_DETAILS")) {
            sortAscending = PreferenceHelper.getSongSortGenreDetailsAscending(context);
        }
        if (tag.equals("GENRE")) {
            sortAscending = PreferenceHelper.getGenreSortAscending(context);
        }
    }

    /**
     * Opens the duration picker. Choosing a duration turns hiding on, refreshes the label and
     * notifies subscribers. The context is cast to AppCompatActivity when the dialog is
     * constructed, before the instanceof check below, so any other context type throws at
     * construction.
     */
    public void showHideTimeDialog(){
        ChooseTimeToHideSongDialog dialog = new ChooseTimeToHideSongDialog((AppCompatActivity) context);
        dialog.setListener(new ChooseTimeToHideSongDialog.OnDurationSelectedListener() {
            // Checks the switch only when it is off; a switch that is already on is left alone.
            private void restoreSwitchChecked() {
                if (!switchHideSong.isChecked()) {
                    switchHideSong.setChecked(true);
                }
            }
            @Override
            public void onDurationSelected(long duration_in_ms) {
                // new Handler() binds to the looper of the thread running this callback. The
                // switch is checked about 50 ms after the selection rather than inside the
                // callback.
                new Handler().postDelayed(this::restoreSwitchChecked, 50);
                // The on state is stored before either event is posted.
                PreferenceHelper.setHideSongAndNotify(context, true);
                updateHideShortTime(duration_in_ms);
                // Notify change hide song
                EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
                // This is the only place that posts HIDE_SHORT_SONG_CHANGED. Turning hiding off in
                // onHideSongSwitchTouch posts SONG_LIST_CHANGED alone.
                EventBus.getDefault().post(new EventEnvelope(Event.HIDE_SHORT_SONG_CHANGED));
            }
        });
        // The dialog is built only while context is an AppCompatActivity. Any exception from
        // buildDialog is swallowed, leaving the popup as it is. The listener is attached before
        // building.
        if (context instanceof AppCompatActivity) {
            try {
                dialog.buildDialog();
            }

            catch (Exception e){

            }
        }

    }

    /**
     * Starts the exclusion screen from the popup's context, then closes the popup if one has been
     * shown.
     */
    public void openBlacklist(){
        context.startActivity(new Intent(context, BlacklistActivity.class));
        if (popupWindow != null) popupWindow.dismiss();
    }

    /**
     * Replaces the switch's own toggling. It acts once per gesture, on ACTION_DOWN, and returns
     * true for every event, so the switch changes only through the setChecked calls here and in
     * the dialog listener.
     */
    public boolean onHideSongSwitchTouch(SwitchCompat switchCompat, MotionEvent event){
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Turning hiding off happens at once and is saved. Turning it on waits for the dialog,
            // and the switch becomes checked only after a duration is chosen, while the label is
            // shown right away.
            if (switchHideSong.isChecked()) {
                switchHideSong.setChecked(false);
                PreferenceHelper.setHideSongAndNotify(context, false);
                // Notify change hide song
                EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
                textHideShortTime.setVisibility(View.GONE);
            } else {
                showHideTimeDialog();
                textHideShortTime.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    /**
     * Replaces any open popup with a new one for fragmentTag, binds every view, loads the current
     * settings into it and attaches the handlers. The handlers capture fragmentTag, so each popup
     * keeps acting for the tag it was opened with.
     */
    public void showSortMenu(View anchor, String fragmentTag) {

        // The old window is dismissed before popupWindow is overwritten; otherwise it would stay
        // on screen with no reference left to close it.
        if (popupWindow != null) popupWindow.dismiss();
        // inflate the layout of the popup window
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the XML root's layout params are not applied; the
        // PopupWindow supplies WRAP_CONTENT sizes instead.
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.popup_more_sort, null);

        // The window is shown before its views are looked up, so the configuration below applies
        // to the popup already on screen.
        showPopup(anchor, view);

        // Tapping the guide icon opens DragGuideDialog. The icon shares its visibility with the
        // drag row.
        imgGuideHold = view.findViewById(R.id.iv_guide_hold);
        imgGuideHold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DragGuideDialog(context).show();
            }
        });
        // Rebinds every view field to this popup's view, replacing references into any earlier
        // popup.
        layoutSortDrag = view.findViewById(R.id.ll_sort_drag);
        layoutMenuSong = view.findViewById(R.id.ll_layout_menu_song);
        layoutSortOrderOfAlbum = view.findViewById(R.id.ll_sort_order_of_album);
        layoutSortAlbum = view.findViewById(R.id.ll_sort_album);
        layoutSortArtist = view.findViewById(R.id.ll_sort_artist);
        layoutMenuAlbum = view.findViewById(R.id.ll_layout_menu_album);
        layoutMenuGenre = view.findViewById(R.id.ll_layout_menu_genre);
        layoutMenuArtists = view.findViewById(R.id.ll_layout_menu_artists);
        layoutMenuPlaylist = view.findViewById(R.id.ll_layout_menu_playlist);
        layoutHideSong = view.findViewById(R.id.ll_settings_hide_song);
        lineHideSong = view.findViewById(R.id.view_line_hide_song);
        layoutHideFolder = view.findViewById(R.id.ll_settings_hide_folder);
        lineHideFolder = view.findViewById(R.id.view_line_hide_folder);
        switchHideSong = view.findViewById(R.id.sw_hide_song);
        textHideShortTime = view.findViewById(R.id.tv_hide_short_time);
        radioSortDrag = view.findViewById(R.id.rb_sort_drag);
        radioSortOrderOfAlbum = view.findViewById(R.id.rb_sort_order_of_album);
        radioSortTitle = view.findViewById(R.id.rb_sort_title);
        radioSortAlbum = view.findViewById(R.id.rb_sort_album);
        radioSortArtists = view.findViewById(R.id.rb_sort_artists);
        radioSortDuration = view.findViewById(R.id.rb_sort_duration);
        radioSortAlbumAlbums = view.findViewById(R.id.rb_sort_album_albums);
        radioSortTrackCountAlbums = view.findViewById(R.id.rb_sort_no_tracks_albums);
        radioSortGenreName = view.findViewById(R.id.rb_sort_genre_name);
        radioSortTrackCountGenre = view.findViewById(R.id.rb_sort_no_tracks_genre);
        radioSortArtistArtists = view.findViewById(R.id.rb_sort_artist_artists);
        radioArtistAlbumCount = view.findViewById(R.id.rb_no_of_album_artist);
        radioArtistTrackCount = view.findViewById(R.id.rb_no_of_tracks_artist);
        radioSortPlaylist = view.findViewById(R.id.rb_sort_playlist);
        radioSortDateAdded = view.findViewById(R.id.rb_sort_date_added);
        radioSortDateModified = view.findViewById(R.id.rb_sort_date_modified);
        radioSortSongDateModified = view.findViewById(R.id.rb_sort_song_date_modified);
        radioSortSongDateModifiedReal = view.findViewById(R.id.rb_sort_song_date_modified_real);
        // Kept as a local because only the ascending handler below uses it.
        CheckBox chkOrderAsc = view.findViewById(R.id.chk_ascending);

        // Manual drag ordering is offered only for AUDIO_BOOK and PLAYLIST.
        if (fragmentTag.equals("AUDIO_BOOK") || fragmentTag.equals("PLAYLIST")) {
            layoutSortDrag.setVisibility(View.VISIBLE);
            imgGuideHold.setVisibility(View.VISIBLE);
        } else {
            layoutSortDrag.setVisibility(View.GONE);
            imgGuideHold.setVisibility(View.GONE);
        }

        // Visibility comes first, then the song and library flags, then the ascending flag. The
        // checkbox and radios are set only after both loads have finished.
        updateMenuVisibility(fragmentTag);
        loadSortOptions(fragmentTag);
        loadAscendingForTab(fragmentTag);

        // The box and sortAscending start equal here, which the ascending handler relies on to
        // stay in step.
        chkOrderAsc.setChecked(sortAscending);

        // update radio states
        updateRadioStates(fragmentTag);

        // Lắng nghe thay đổi cho radioSortDrag
        radioSortDrag.setOnClickListener(new View.OnClickListener() {
            // Checks itself and clears the song and playlist radios. It saves and posts only for
            // AUDIO_BOOK and PLAYLIST, the two tags whose drag row is visible; for any other tag
            // it only dismisses.
            public void onClick(View view) {
                radioSortTitle.setChecked(false);
                radioSortAlbum.setChecked(false);
                radioSortArtists.setChecked(false);
                radioSortDuration.setChecked(false);
                radioSortSongDateModified.setChecked(false);
                radioSortSongDateModifiedReal.setChecked(false);
                radioSortOrderOfAlbum.setChecked(false);
                radioSortDrag.setChecked(true);
                radioSortPlaylist.setChecked(false);
                radioSortDateAdded.setChecked(false);
                radioSortDateModified.setChecked(false);
                if (fragmentTag.equals("AUDIO_BOOK")) {
                    PreferenceHelper.setAudiobookSortBy(context, SongSort.MANUAL);
                    EventBus.getDefault().post(new EventEnvelope(Event.AUDIO_BOOK_SORT));

                } else if (fragmentTag.equals("PLAYLIST")) {
                    PreferenceHelper.setPlaylistSortBy(context, PlaylistSort.MANUAL);
                    EventBus.getDefault().post(new EventEnvelope(Event.PLAYLIST_SORT));

                }
                popupWindow.dismiss();
            }
        });

        // Lắng nghe thay đổi cho Sort order of album
        radioSortOrderOfAlbum.setOnClickListener(new View.OnClickListener() {
            // Clears the other song radios and the drag radio, then stores a key and posts an
            // event chosen by tag. Its row is visible only for ALBUM_DETAILS and FOLDER_DETAILS.
            public void onClick(View view) {
                radioSortTitle.setChecked(false);
                radioSortAlbum.setChecked(false);
                radioSortArtists.setChecked(false);
                radioSortDuration.setChecked(false);
                radioSortSongDateModified.setChecked(false);
                radioSortSongDateModifiedReal.setChecked(false);
                radioSortDrag.setChecked(false);
                radioSortOrderOfAlbum.setChecked(true);
                if (fragmentTag.equals("AUDIO_BOOK")) {
                    PreferenceHelper.setAudiobookSortBy(context, SongSort.NAME);
                    EventBus.getDefault().post(new EventEnvelope(Event.AUDIO_BOOK_SORT));

                } else if (fragmentTag.equals("ALBUM_DETAILS")) {
                    PreferenceHelper.setSongSortInAlbumBy(context, SongSort.ORDER_IN_ALBUM);
                    EventBus.getDefault().post(new EventEnvelope(Event.ALBUM_DETAIL_SORT));
                } else if (fragmentTag.equals("FOLDER_DETAILS")) {
                    PreferenceHelper.setSongSortFolderDetailsBy(context, SongSort.ORDER_IN_ALBUM);
                    EventBus.getDefault().post(new EventEnvelope(Event.FOLDER_DETAILS_SORT));
                } else if (fragmentTag.equals("ARTIST_DETAILS")) {
                    PreferenceHelper.setSongSortArtistDetailsBy(context, SongSort.ORDER_IN_ALBUM);
                    EventBus.getDefault().post(new EventEnvelope(Event.ARTIST_DETAILS_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                    PreferenceHelper.setSongSortPlaylistDetailsBy(context, SongSort.NAME);
                    EventBus.getDefault().post(new EventEnvelope(Event.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_BOOK")) {
                    PreferenceHelper.setAddSongBookSortBy(context, SongSort.NAME);
                    EventBus.getDefault().post(new EventEnvelope(Event.ADD_SONG_TO_PLAYLIST_SORT));
                } else {
                    PreferenceHelper.setSongSortBy(context, SongSort.NAME);
                    sortActions.postSongSortByName();
                }

                popupWindow.dismiss();
            }
        });


        // Lắng nghe thay đổi Sắp xếp theo tiêu đề
        radioSortTitle.setOnClickListener(new View.OnClickListener() {
            // Pattern for the song-key handlers that follow: check this radio, clear the other
            // song radios, then choose the preference and event by tag. Detail and add-song tags
            // each have their own setter and EventBus event. SONG and any unmatched tag fall to
            // the last branch, which writes the global song key and posts through sortActions; a
            // later showSortMenu call reloads from the stored value.
            public void onClick(View view) {
                radioSortTitle.setChecked(true);
                radioSortAlbum.setChecked(false);
                radioSortArtists.setChecked(false);
                radioSortDuration.setChecked(false);
                radioSortSongDateModified.setChecked(false);
                radioSortSongDateModifiedReal.setChecked(false);
                radioSortOrderOfAlbum.setChecked(false);
                radioSortDrag.setChecked(false);
                if (fragmentTag.equals("AUDIO_BOOK")) {
                    PreferenceHelper.setAudiobookSortBy(context, SongSort.NAME);
                    EventBus.getDefault().post(new EventEnvelope(Event.AUDIO_BOOK_SORT));

                } else if (fragmentTag.equals("ALBUM_DETAILS")) {
                    PreferenceHelper.setSongSortInAlbumBy(context, SongSort.NAME);
                    EventBus.getDefault().post(new EventEnvelope(Event.ALBUM_DETAIL_SORT));
                } else if (fragmentTag.equals("FOLDER_DETAILS")) {
                    PreferenceHelper.setSongSortFolderDetailsBy(context, SongSort.NAME);
                    EventBus.getDefault().post(new EventEnvelope(Event.FOLDER_DETAILS_SORT));
                } else if (fragmentTag.equals("ARTIST_DETAILS")) {
                    PreferenceHelper.setSongSortArtistDetailsBy(context, SongSort.NAME);
                    EventBus.getDefault().post(new EventEnvelope(Event.ARTIST_DETAILS_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                    PreferenceHelper.setSongSortPlaylistDetailsBy(context, SongSort.NAME);
                    EventBus.getDefault().post(new EventEnvelope(Event.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_BOOK")) {
                    PreferenceHelper.setAddSongBookSortBy(context, SongSort.NAME);
                    EventBus.getDefault().post(new EventEnvelope(Event.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("GENRE_DETAILS")) {
                    PreferenceHelper.setSongSortGenreDetailsBy(context, SongSort.NAME);
                    EventBus.getDefault().post(new EventEnvelope(Event.GENRE_DETAILS_SORT));
                } else {
                    // For example, a title click under SONG stores SongSort.NAME through
                    // setSongSortBy and then calls postSongSortByName.
                    PreferenceHelper.setSongSortBy(context, SongSort.NAME);
                    sortActions.postSongSortByName();
                }
                popupWindow.dismiss();
            }
        });

        // Lắng nghe thay đổi Sắp xếp nghệ sĩ
        radioSortArtists.setOnClickListener(new View.OnClickListener() {
            // Same tag routing as the title handler, storing SongSort.ARTIST; the fallback calls
            // postSongSortByArtist.
            public void onClick(View view) {
                radioSortTitle.setChecked(false);
                radioSortAlbum.setChecked(false);
                radioSortArtists.setChecked(true);
                radioSortDuration.setChecked(false);
                radioSortSongDateModified.setChecked(false);
                radioSortSongDateModifiedReal.setChecked(false);
                radioSortOrderOfAlbum.setChecked(false);
                radioSortDrag.setChecked(false);
                if (fragmentTag.equals("AUDIO_BOOK")) {
                    PreferenceHelper.setAudiobookSortBy(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new EventEnvelope(Event.AUDIO_BOOK_SORT));
                } else if (fragmentTag.equals("ALBUM_DETAILS")) {
                    PreferenceHelper.setSongSortInAlbumBy(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new EventEnvelope(Event.ALBUM_DETAIL_SORT));
                } else if (fragmentTag.equals("FOLDER_DETAILS")) {
                    PreferenceHelper.setSongSortFolderDetailsBy(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new EventEnvelope(Event.FOLDER_DETAILS_SORT));
                } else if (fragmentTag.equals("ARTIST_DETAILS")) {
                    PreferenceHelper.setSongSortArtistDetailsBy(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new EventEnvelope(Event.ARTIST_DETAILS_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                    PreferenceHelper.setSongSortPlaylistDetailsBy(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new EventEnvelope(Event.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_BOOK")) {
                    PreferenceHelper.setAddSongBookSortBy(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new EventEnvelope(Event.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("GENRE_DETAILS")) {
                    PreferenceHelper.setSongSortGenreDetailsBy(context, SongSort.ARTIST);
                    EventBus.getDefault().post(new EventEnvelope(Event.GENRE_DETAILS_SORT));
                } else {
                    PreferenceHelper.setSongSortBy(context, SongSort.ARTIST);
                    sortActions.postSongSortByArtist();
                }
                popupWindow.dismiss();
            }
        });

        // Lắng nghe thay đổi Sắp xếp album
        radioSortAlbum.setOnClickListener(new View.OnClickListener() {
            // Clears the radios in a different order from the other handlers but ends in the same
            // state, with only the album radio checked. It stores SongSort.ALBUM through the same
            // tag routing.
            public void onClick(View view) {
                radioSortDrag.setChecked(false);
                radioSortOrderOfAlbum.setChecked(false);
                radioSortArtists.setChecked(false);
                radioSortDuration.setChecked(false);
                radioSortSongDateModified.setChecked(false);
                radioSortSongDateModifiedReal.setChecked(false);
                radioSortTitle.setChecked(false);
                radioSortAlbum.setChecked(true);
                if (fragmentTag.equals("AUDIO_BOOK")) {
                    PreferenceHelper.setAudiobookSortBy(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new EventEnvelope(Event.AUDIO_BOOK_SORT));
                } else if (fragmentTag.equals("ALBUM_DETAILS")) {
                    PreferenceHelper.setSongSortInAlbumBy(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new EventEnvelope(Event.ALBUM_DETAIL_SORT));
                } else if (fragmentTag.equals("FOLDER_DETAILS")) {
                    PreferenceHelper.setSongSortFolderDetailsBy(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new EventEnvelope(Event.FOLDER_DETAILS_SORT));
                } else if (fragmentTag.equals("ARTIST_DETAILS")) {
                    PreferenceHelper.setSongSortArtistDetailsBy(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new EventEnvelope(Event.ARTIST_DETAILS_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                    PreferenceHelper.setSongSortPlaylistDetailsBy(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new EventEnvelope(Event.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_BOOK")) {
                    PreferenceHelper.setAddSongBookSortBy(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new EventEnvelope(Event.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("GENRE_DETAILS")) {
                    PreferenceHelper.setSongSortGenreDetailsBy(context, SongSort.ALBUM);
                    EventBus.getDefault().post(new EventEnvelope(Event.GENRE_DETAILS_SORT));
                } else {
                    PreferenceHelper.setSongSortBy(context, SongSort.ALBUM);

                    sortActions.postSongSortByAlbum();

                }
                popupWindow.dismiss();
            }
        });


        // Lắng nghe thay đổi Sắp xếp thời lượng
        radioSortDuration.setOnClickListener(new View.OnClickListener() {
            // Stores SongSort.DURATION through the usual routing; the fallback calls
            // postSongSortByTime.
            public void onClick(View view) {
                radioSortTitle.setChecked(false);
                radioSortAlbum.setChecked(false);
                radioSortArtists.setChecked(false);
                radioSortDuration.setChecked(true);
                radioSortSongDateModified.setChecked(false);
                radioSortSongDateModifiedReal.setChecked(false);
                radioSortOrderOfAlbum.setChecked(false);
                radioSortDrag.setChecked(false);
                if (fragmentTag.equals("AUDIO_BOOK")) {
                    PreferenceHelper.setAudiobookSortBy(context, SongSort.DURATION);
                    EventBus.getDefault().post(new EventEnvelope(Event.AUDIO_BOOK_SORT));
                } else if (fragmentTag.equals("ALBUM_DETAILS")) {
                    PreferenceHelper.setSongSortInAlbumBy(context, SongSort.DURATION);
                    EventBus.getDefault().post(new EventEnvelope(Event.ALBUM_DETAIL_SORT));
                } else if (fragmentTag.equals("FOLDER_DETAILS")) {
                    PreferenceHelper.setSongSortFolderDetailsBy(context, SongSort.DURATION);
                    EventBus.getDefault().post(new EventEnvelope(Event.FOLDER_DETAILS_SORT));
                } else if (fragmentTag.equals("ARTIST_DETAILS")) {
                    PreferenceHelper.setSongSortArtistDetailsBy(context, SongSort.DURATION);
                    EventBus.getDefault().post(new EventEnvelope(Event.ARTIST_DETAILS_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                    PreferenceHelper.setSongSortPlaylistDetailsBy(context, SongSort.DURATION);
                    EventBus.getDefault().post(new EventEnvelope(Event.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_BOOK")) {
                    PreferenceHelper.setAddSongBookSortBy(context, SongSort.DURATION);
                    EventBus.getDefault().post(new EventEnvelope(Event.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("GENRE_DETAILS")) {
                    PreferenceHelper.setSongSortGenreDetailsBy(context, SongSort.DURATION);
                    EventBus.getDefault().post(new EventEnvelope(Event.GENRE_DETAILS_SORT));
                } else {
                    PreferenceHelper.setSongSortBy(context, SongSort.DURATION);
                    sortActions.postSongSortByTime();

                }
                popupWindow.dismiss();
            }
        });

        // Lắng nghe thay đổi cho những ngày sửa đổi bài hát
        radioSortSongDateModified.setOnClickListener(new View.OnClickListener() {
            // Stores SongSort.DATE_MODIFIED through the usual tag routing.
            public void onClick(View view) {
                radioSortTitle.setChecked(false);
                radioSortAlbum.setChecked(false);
                radioSortArtists.setChecked(false);
                radioSortDuration.setChecked(false);
                radioSortSongDateModified.setChecked(true);
                radioSortSongDateModifiedReal.setChecked(false);
                radioSortOrderOfAlbum.setChecked(false);
                radioSortDrag.setChecked(false);
                if (fragmentTag.equals("AUDIO_BOOK")) {
                    PreferenceHelper.setAudiobookSortBy(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new EventEnvelope(Event.AUDIO_BOOK_SORT));
                } else if (fragmentTag.equals("ALBUM_DETAILS")) {
                    PreferenceHelper.setSongSortInAlbumBy(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new EventEnvelope(Event.ALBUM_DETAIL_SORT));
                } else if (fragmentTag.equals("FOLDER_DETAILS")) {
                    PreferenceHelper.setSongSortFolderDetailsBy(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new EventEnvelope(Event.FOLDER_DETAILS_SORT));
                } else if (fragmentTag.equals("ARTIST_DETAILS")) {
                    PreferenceHelper.setSongSortArtistDetailsBy(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new EventEnvelope(Event.ARTIST_DETAILS_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                    PreferenceHelper.setSongSortPlaylistDetailsBy(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new EventEnvelope(Event.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_BOOK")) {
                    PreferenceHelper.setAddSongBookSortBy(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new EventEnvelope(Event.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("GENRE_DETAILS")) {
                    PreferenceHelper.setSongSortGenreDetailsBy(context, SongSort.DATE_MODIFIED);
                    EventBus.getDefault().post(new EventEnvelope(Event.GENRE_DETAILS_SORT));
                } else {
                    PreferenceHelper.setSongSortBy(context, SongSort.DATE_MODIFIED);
                    sortActions.postSongSortByTime();
                }
                popupWindow.dismiss();
            }
        });

        // Lắng nghe thay đổi cho những ngày sửa đổi bài hát
        radioSortSongDateModifiedReal.setOnClickListener(new View.OnClickListener() {
            // Stores SongSort.DATE_MODIFIED_REAL, a key separate from DATE_MODIFIED with its own
            // radio and flag.
            public void onClick(View view) {
                radioSortTitle.setChecked(false);
                radioSortAlbum.setChecked(false);
                radioSortArtists.setChecked(false);
                radioSortDuration.setChecked(false);
                radioSortSongDateModified.setChecked(false);
                radioSortSongDateModifiedReal.setChecked(true);
                radioSortOrderOfAlbum.setChecked(false);
                radioSortDrag.setChecked(false);
                if (fragmentTag.equals("AUDIO_BOOK")) {
                    PreferenceHelper.setAudiobookSortBy(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new EventEnvelope(Event.AUDIO_BOOK_SORT));
                } else if (fragmentTag.equals("ALBUM_DETAILS")) {
                    PreferenceHelper.setSongSortInAlbumBy(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new EventEnvelope(Event.ALBUM_DETAIL_SORT));
                } else if (fragmentTag.equals("FOLDER_DETAILS")) {
                    PreferenceHelper.setSongSortFolderDetailsBy(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new EventEnvelope(Event.FOLDER_DETAILS_SORT));
                } else if (fragmentTag.equals("ARTIST_DETAILS")) {
                    PreferenceHelper.setSongSortArtistDetailsBy(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new EventEnvelope(Event.ARTIST_DETAILS_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                    PreferenceHelper.setSongSortPlaylistDetailsBy(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new EventEnvelope(Event.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("ADD_SONG_TO_BOOK")) {
                    PreferenceHelper.setAddSongBookSortBy(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new EventEnvelope(Event.ADD_SONG_TO_PLAYLIST_SORT));
                } else if (fragmentTag.equals("GENRE_DETAILS")) {
                    PreferenceHelper.setSongSortGenreDetailsBy(context, SongSort.DATE_MODIFIED_REAL);
                    EventBus.getDefault().post(new EventEnvelope(Event.GENRE_DETAILS_SORT));
                } else {
                    PreferenceHelper.setSongSortBy(context, SongSort.DATE_MODIFIED_REAL);
                    sortActions.postSongSortByTime();
                }
                popupWindow.dismiss();
            }
        });

        // Lắng nghe thay đổi cho Sắp xếp album
        radioSortAlbumAlbums.setOnClickListener(new View.OnClickListener() {
            // The album handlers ignore fragmentTag. They always write the global AlbumSort, post
            // through sortActions and toggle only the two album radios.
            public void onClick(View view) {
                radioSortAlbumAlbums.setChecked(true);
                radioSortTrackCountAlbums.setChecked(false);

                PreferenceHelper.setAlbumSortBy(context, AlbumSort.NAME);
                sortActions.postAlbumSortByName();
                popupWindow.dismiss();
            }
        });

        // Lắng nghe thay đổi cho Sắp xếp album
        radioSortTrackCountAlbums.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                radioSortAlbumAlbums.setChecked(false);
                radioSortTrackCountAlbums.setChecked(true);

                PreferenceHelper.setAlbumSortBy(context, AlbumSort.NO_OF_TRACKS);
                sortActions.postAlbumSortByTrackCount();
                popupWindow.dismiss();
            }
        });

        // Lắng nghe thay đổi cho Sắp xếp nghệ sĩ
        radioSortArtistArtists.setOnClickListener(new View.OnClickListener() {
            // Each artist handler checks its own radio, clears the other two, and writes the
            // global ArtistSort regardless of the tag.
            public void onClick(View view) {
                radioSortArtistArtists.setChecked(true);
                radioArtistAlbumCount.setChecked(false);
                radioArtistTrackCount.setChecked(false);

                PreferenceHelper.setArtistSortBy(context, ArtistSort.NAME);
                sortActions.postArtistSortByName();

                popupWindow.dismiss();
            }
        });

        // Lắng nghe thay đổi cho Sắp xếp nghệ sĩ
        radioArtistAlbumCount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                radioSortArtistArtists.setChecked(false);
                radioArtistAlbumCount.setChecked(true);
                radioArtistTrackCount.setChecked(false);

                PreferenceHelper.setArtistSortBy(context, ArtistSort.NO_OF_ALBUMS);
                sortActions.postArtistSortByAlbumCount();

                popupWindow.dismiss();
            }
        });

        // Lắng nghe thay đổi cho Sắp xếp nghệ sĩ
        radioArtistTrackCount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                radioSortArtistArtists.setChecked(false);
                radioArtistAlbumCount.setChecked(false);
                radioArtistTrackCount.setChecked(true);

                PreferenceHelper.setArtistSortBy(context, ArtistSort.NO_OF_TRACKS);
                sortActions.postArtistSortByTrackCount();

                popupWindow.dismiss();
            }
        });

        // Lắng nghe thay đổi cho Sắp xếp thể loại
        radioSortGenreName.setOnClickListener(new View.OnClickListener() {
            // Both genre options make the same postGenreSort call; only the stored GenreSort value
            // differs.
            public void onClick(View view) {
                radioSortGenreName.setChecked(true);
                radioSortTrackCountGenre.setChecked(false);

                PreferenceHelper.setGenreSortBy(context, GenreSort.NAME);
                sortActions.postGenreSort();
                popupWindow.dismiss();
            }
        });

        // Lắng nghe thay đổi cho Sắp xếp thể loại
        radioSortTrackCountGenre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                radioSortGenreName.setChecked(false);
                radioSortTrackCountGenre.setChecked(true);

                PreferenceHelper.setGenreSortBy(context, GenreSort.NO_OF_TRACKS);
                sortActions.postGenreSort();

                popupWindow.dismiss();
            }
        });


        // Lắng nghe thay đổi cho Sắp xếp playlists
        radioSortPlaylist.setOnClickListener(new View.OnClickListener() {
            // The playlist handlers also clear the drag radio, which stands for
            // PlaylistSort.MANUAL under PLAYLIST, so a named sort replaces manual order in the
            // display.
            public void onClick(View view) {
                radioSortPlaylist.setChecked(true);
                radioSortDateAdded.setChecked(false);
                radioSortDateModified.setChecked(false);
                radioSortDrag.setChecked(false);

                PreferenceHelper.setPlaylistSortBy(context, PlaylistSort.NAME);

                sortActions.postPlaylistSortByName();

                popupWindow.dismiss();
            }
        });

        // Lắng nghe thay đổi cho Sắp xếp playlists
        radioSortDateAdded.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                radioSortPlaylist.setChecked(false);
                radioSortDateAdded.setChecked(true);
                radioSortDateModified.setChecked(false);
                radioSortDrag.setChecked(false);

                PreferenceHelper.setPlaylistSortBy(context, PlaylistSort.DATE_ADDED);
                sortActions.postPlaylistSortByDateAdded();
                popupWindow.dismiss();
            }
        });

        // Lắng nghe thay đổi cho Sắp xếp playlists
        radioSortDateModified.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                radioSortPlaylist.setChecked(false);
                radioSortDateAdded.setChecked(false);
                radioSortDateModified.setChecked(true);
                radioSortDrag.setChecked(false);

                PreferenceHelper.setPlaylistSortBy(context, PlaylistSort.DATE_MODIFIED);

                sortActions.postPlaylistSortByDateModified();

                popupWindow.dismiss();
            }
        });


        // Lắng nghe thay đổi cho thứ tự tăng dần
        chkOrderAsc.setOnClickListener(new View.OnClickListener() {
            // Flips the field instead of reading the checkbox, then forces the box to match. It
            // stores the flag under the tag's own preference and asks sortActions to re-sort that
            // tag.
            public void onClick(View view) {
                // The CheckBox has already toggled itself when onClick runs. Because the box and
                // field started equal, flipping the field keeps them equal: false becomes true on
                // the first click.
                sortAscending = !sortAscending;
                chkOrderAsc.setChecked(sortAscending);

                // Saved before postSortForTag, in the same store-then-notify order the option
                // handlers use.
                saveAscendingForTab(fragmentTag, sortAscending);

                sortActions.postSortForTag(fragmentTag);

                popupWindow.dismiss();
            }
        });

        // Tapping the row opens the duration dialog whatever the switch state; the switch itself
        // has separate touch handling below.
        layoutHideSong.setOnClickListener(view1 -> showHideTimeDialog());
        // The hide-folder row opens the exclusion screen and closes the popup.
        layoutHideFolder.setOnClickListener(view1 -> openBlacklist());
        // A touch listener rather than a check-change listener: onHideSongSwitchTouch consumes the
        // gesture, so the switch never toggles itself.
        switchHideSong.setOnTouchListener((v, event)->{
            if (v instanceof SwitchCompat){
                return onHideSongSwitchTouch((SwitchCompat) v, event);
            }
            return true;
        });
    }
}
