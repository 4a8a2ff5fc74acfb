/*
 * Shows a dropdown of search filters next to an anchor view and reports the chosen SearchType. The
 * constructor builds a focusable PopupWindow and adapts its rows to audio or video mode. show()
 * refreshes the radio buttons from selectedType and places the window relative to the anchor. A
 * row tap goes to a handler that maps it to a SearchType, and selectType then stores that type,
 * updates the buttons, calls the listener and dismisses the window.
 */
package com.obralix.music.ui.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.toh.mp3.music.player.R;
import com.obralix.music.utils.MusicUtils;

public class SearchTypePopup {
    private final Context context;
    private final PopupWindow popupWindow;
    private final View anchor;
    private final OnSearchTypeSelectedListener listener;
    /**
     * Current filter; updateCheckedStates switches on it, so it must be non-null whenever show()
     * or a selection runs.
     */
    private SearchType selectedType;

    public SearchTypePopup(Context context, View anchor, SearchType selectedType, boolean isAudio, OnSearchTypeSelectedListener listener) {
        this.context = context;
        this.anchor = anchor;
        this.listener = listener;
        this.selectedType = selectedType;

        // Inflate the popup layout
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's layout attributes in XML don't size it; the
        // window size comes from the WRAP_CONTENT arguments below.
        View popupView = inflater.inflate(R.layout.popup_choose_search_type, null);

        // Create the PopupWindow
        this.popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );

        popupWindow.setOutsideTouchable(true);

        // Set up click listeners
        popupView.findViewById(R.id.item_all_files_type).setOnClickListener(this::onAllSelected);
        // The song, playlist and folder rows serve both modes; their handlers get isAudio to pick
        // the audio or video SearchType.
        popupView.findViewById(R.id.item_songs_type).setOnClickListener(v -> onSongsSelected(isAudio, v));
        popupView.findViewById(R.id.item_albums_type).setOnClickListener(this::onAlbumsSelected);
        popupView.findViewById(R.id.item_artists_type).setOnClickListener(this::onArtistsSelected);
        popupView.findViewById(R.id.item_playlists_type).setOnClickListener(v -> onPlaylistsSelected(isAudio, v));
        popupView.findViewById(R.id.item_audio_book_type).setOnClickListener(this::onAudioBooksSelected);
        popupView.findViewById(R.id.item_genres_type).setOnClickListener(this::onGenresSelected);
        popupView.findViewById(R.id.item_folders_type).setOnClickListener(v -> onFoldersSelected(isAudio, v));

        // Video mode hides the album, artist, audiobook and genre rows and relabels the song row
        // and three icons for videos; the hidden rows keep their listeners but cannot be tapped.
        if (!isAudio) {
            popupView.findViewById(R.id.item_albums_type).setVisibility(View.GONE);
            popupView.findViewById(R.id.item_artists_type).setVisibility(View.GONE);
            popupView.findViewById(R.id.item_audio_book_type).setVisibility(View.GONE);
            popupView.findViewById(R.id.item_genres_type).setVisibility(View.GONE);

            ((TextView) popupView.findViewById(R.id.tv_item_song)).setText(R.string.tab_videos);
            ((ImageView) popupView.findViewById(R.id.iv_all_type)).setImageResource(R.drawable.ic_search_video_all);
            ((ImageView) popupView.findViewById(R.id.iv_song_type)).setImageResource(R.drawable.ic_search_video);
            ((ImageView) popupView.findViewById(R.id.iv_playlist_type)).setImageResource(R.drawable.ic_search_video_playlist);
        }
    }

    private void onAllSelected(View v) {
        // Each handler does nothing when no listener was given: the radio buttons stay as they
        // were and the popup stays open.
        if (listener != null) {
            selectType(SearchType.ALL);
        }
    }

    private void onSongsSelected(boolean isAudio, View v) {
        if (listener != null) {
            selectType(isAudio ? SearchType.SONGS : SearchType.VIDEO);
        }
    }

    private void onAlbumsSelected(View v) {
        if (listener != null) {
            selectType(SearchType.ALBUMS);
        }
    }

    private void onArtistsSelected(View v) {
        if (listener != null) {
            selectType(SearchType.ARTISTS);
        }
    }

    private void onPlaylistsSelected(boolean isAudio, View v) {
        if (listener != null) {
            selectType(isAudio ? SearchType.PLAYLISTS : SearchType.VIDEO_PLAYLIST);
        }
    }

    private void onAudioBooksSelected(View v) {
        if (listener != null) {
            selectType(SearchType.AUDIO_BOOKS);
        }
    }

    private void onGenresSelected(View v) {
        if (listener != null) {
            selectType(SearchType.GENRES);
        }
    }

    private void onFoldersSelected(boolean isAudio, View v) {
        if (listener != null) {
            selectType(isAudio ? SearchType.FOLDERS : SearchType.VIDEO_FOLDER);
        }
    }

    private void selectType(SearchType type) {
        // The listener runs while the popup is still showing; dismiss comes last.
        this.selectedType = type;
        updateCheckedStates();
        if (listener != null) {
            listener.onSearchTypeChanged(type);
        }
        dismiss();
    }

    private void updateCheckedStates() {
        // All eight buttons are cleared first so that at most one ends up checked; LYRICS has no
        // case below, so a LYRICS selectedType leaves none checked.
        View popupView = popupWindow.getContentView();

        // Reset all radio buttons
        ((RadioButton) popupView.findViewById(R.id.cb_all_files)).setChecked(false);
        ((RadioButton) popupView.findViewById(R.id.cb_songs)).setChecked(false);
        ((RadioButton) popupView.findViewById(R.id.cb_albums)).setChecked(false);
        ((RadioButton) popupView.findViewById(R.id.cb_artists)).setChecked(false);
        ((RadioButton) popupView.findViewById(R.id.cb_playlists)).setChecked(false);
        ((RadioButton) popupView.findViewById(R.id.cb_audio_book)).setChecked(false);
        ((RadioButton) popupView.findViewById(R.id.cb_genres)).setChecked(false);
        ((RadioButton) popupView.findViewById(R.id.cb_folders)).setChecked(false);

        // Check the selected one
        switch (selectedType) {
            case ALL:
                ((RadioButton) popupView.findViewById(R.id.cb_all_files)).setChecked(true);
                break;
            // SONGS and VIDEO share one button because the song row serves both modes; the
            // playlist and folder cases below pair up the same way.
            case SONGS:
            case VIDEO:
                ((RadioButton) popupView.findViewById(R.id.cb_songs)).setChecked(true);
                break;
            case ALBUMS:
                ((RadioButton) popupView.findViewById(R.id.cb_albums)).setChecked(true);
                break;
            case ARTISTS:
                ((RadioButton) popupView.findViewById(R.id.cb_artists)).setChecked(true);
                break;
            case PLAYLISTS:
            case VIDEO_PLAYLIST:
                ((RadioButton) popupView.findViewById(R.id.cb_playlists)).setChecked(true);
                break;
            case AUDIO_BOOKS:
                ((RadioButton) popupView.findViewById(R.id.cb_audio_book)).setChecked(true);
                break;
            case GENRES:
                ((RadioButton) popupView.findViewById(R.id.cb_genres)).setChecked(true);
                break;
            case FOLDERS:
            case VIDEO_FOLDER:
                ((RadioButton) popupView.findViewById(R.id.cb_folders)).setChecked(true);
                break;
        }
    }

    public void dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public SearchTypePopup show() {
        // Syncs the radio buttons with selectedType before showing, since selectType is the only
        // other place that updates them.
        updateCheckedStates();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(
                location[0],
                location[1],
                location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight()
        );

        // The context is cast to Activity just below, so a popup built with any other Context
        // throws ClassCastException on show().
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        // Room for five popup rows: the dimension is truncated to int before multiplying, so 48.6
        // px gives 48 × 5 = 240.
        int threshold = (int) (context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item)) *
                5;

        // Opens toward the END side normally and toward the START side when MusicUtils.isRtlLayout
        // reports a right-to-left layout; x is offset by half the anchor width from that side.
        int horizontalGravity = MusicUtils.isRtlLayout(context) ? Gravity.START : Gravity.END;
        // If the anchor sits closer to the top than its height plus the threshold, the popup's top
        // goes at the anchor's vertical center; e.g. top 100, height 40, threshold 240: 100 < 280,
        // so y = 140 - 20 = 120.
        if (anchorRect.top < (anchor.getHeight() + threshold)) {
            popupWindow.showAtLocation(anchor, Gravity.TOP | horizontalGravity,
                    anchor.getWidth() / 2,
                    anchorRect.bottom - anchor.getHeight() / 2);
        } else {
            // Otherwise the top is lifted by the threshold above that center; e.g. top 600, height
            // 40: y = 600 - 240 + 20 = 380.
            popupWindow.showAtLocation(anchor, Gravity.TOP | horizontalGravity,
                    anchor.getWidth() / 2,
                    (anchorRect.top - threshold) + anchor.getHeight() / 2);
        }
        // Asks the shown content to measure and lay out again after the window is placed.
        popupWindow.getContentView().requestLayout();

        // Returns this so creating and showing the popup can be chained.
        return this;
    }

    public interface OnSearchTypeSelectedListener {
        void onSearchTypeChanged(SearchType searchType);
    }
}
