/*
 * Shows a popup of five audio source choices anchored to a view, marks the current choice with
 * radio buttons, and reports a new choice to an AudioTypeListener. Each row click logs an
 * analytics event and, when a listener exists, goes through select, which stores the type,
 * notifies the listener and dismisses the popup. show() refreshes the checks from selectedType,
 * then places the popup above or below the anchor depending on the room above it.
 */
package playlist;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.toh.mp3.music.player.R;
import com.obralix.music.firebase.events.screen_event.audio.AddAudioEv;
import com.obralix.music.ui.playlist.addsong.popup.ChooseAudioType;
import com.obralix.music.utils.MusicUtils;

import analytics.FirebaseEvents;

public class AudioFilterPopup {
    private final Context context;
    private final PopupWindow popupWindow;
    private final View anchorView;
    private final AudioTypeListener listener;
    /**
     * Type whose radio button is checked on the next show(); select updates it.
     */
    private ChooseAudioType selectedType;

    public AudioFilterPopup(Context context, View anchorView, ChooseAudioType selectedType, AudioTypeListener listener) {
        this.context = context;
        this.anchorView = anchorView;
        this.listener = listener;
        this.selectedType = selectedType;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popup_choose_audio_filter, null);
        // Focusable popup sized to its content; together with outside-touchable, a touch outside
        // dismisses it.
        popupWindow = new PopupWindow(view, WRAP_CONTENT, WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(12);

        // Selection is driven by clicks on these rows; the radio buttons' checks come from
        // selectedType in updateChecks.
        view.findViewById(R.id.fl_songs).setOnClickListener(this::onSongsClicked);
        view.findViewById(R.id.fl_album).setOnClickListener(this::onAlbumClicked);
        view.findViewById(R.id.fl_artist).setOnClickListener(this::onArtistClicked);
        view.findViewById(R.id.fl_media).setOnClickListener(this::onFolderClicked);
        view.findViewById(R.id.fl_browser_file).setOnClickListener(this::onBrowserClicked);
    }

    private void onSongsClicked(View view) {
        // Without a listener the click only logs the event, and the popup stays open.
        if (listener != null) select(ChooseAudioType.SONGS);
        FirebaseEvents.logEvent(AddAudioEv.POPUP_FILTER_BY_SONGS);
    }

    private void onAlbumClicked(View view) {
        if (listener != null) select(ChooseAudioType.ALBUM);
        FirebaseEvents.logEvent(AddAudioEv.POPUP_FILTER_BY_ALBUM);
    }

    private void onArtistClicked(View view) {
        if (listener != null) select(ChooseAudioType.ARTIST);
        FirebaseEvents.logEvent(AddAudioEv.POPUP_FILTER_BY_ARTIST);
    }

    private void onFolderClicked(View view) {
        if (listener != null) select(ChooseAudioType.FOLDER_MEDIA);
        FirebaseEvents.logEvent(AddAudioEv.POPUP_FILTER_BY_MEDIA_FOLDER);
    }

    private void onBrowserClicked(View view) {
        if (listener != null) select(ChooseAudioType.BROWSER_FILE);
        FirebaseEvents.logEvent(AddAudioEv.POPUP_FILTER_BY_BROWSER_FILE);
    }

    /**
     * Stores the type so a later show() checks it, notifies the listener, then dismisses the
     * popup.
     */
    private void select(ChooseAudioType selectedType) {
        this.selectedType = selectedType;
        listener.onAudioTypeChanged(selectedType);
        popupWindow.dismiss();
    }

    /**
     * Clears all five buttons before checking one, so at most one stays checked; selectedType must
     * be non-null, since a switch on a null enum throws.
     */
    private void updateChecks() {
        View view = popupWindow.getContentView();
        ((RadioButton) view.findViewById(R.id.cb_songs)).setChecked(false);
        ((RadioButton) view.findViewById(R.id.cb_album)).setChecked(false);
        ((RadioButton) view.findViewById(R.id.cb_artist)).setChecked(false);
        ((RadioButton) view.findViewById(R.id.cb_media)).setChecked(false);
        ((RadioButton) view.findViewById(R.id.cb_browser)).setChecked(false);

        switch (selectedType) {
            case SONGS:
                ((RadioButton) view.findViewById(R.id.cb_songs)).setChecked(true);
                break;
            case ALBUM:
                ((RadioButton) view.findViewById(R.id.cb_album)).setChecked(true);
                break;
            case ARTIST:
                ((RadioButton) view.findViewById(R.id.cb_artist)).setChecked(true);
                break;
            case FOLDER_MEDIA:
                ((RadioButton) view.findViewById(R.id.cb_media)).setChecked(true);
                break;
            case BROWSER_FILE:
                ((RadioButton) view.findViewById(R.id.cb_browser)).setChecked(true);
                break;
        }
    }

    public void show() {

        // Checks are refreshed on each show because selectedType may have changed since the last
        // one.
        updateChecks();

        final Rect rect;
        int[] anchorCoordinates = new int[2];
        anchorView.getLocationOnScreen(anchorCoordinates);
        // Anchor bounds in screen coordinates.
        rect = new Rect(anchorCoordinates[0], anchorCoordinates[1],
                anchorCoordinates[0] + anchorView.getWidth(), anchorCoordinates[1] + anchorView.getHeight());

        // context must be an Activity for this cast; the screen height is used when placing the
        // popup from the bottom edge.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Estimated popup height is five rows of the one-item threshold dimension; for example, 48
        // px per row gives 240 px.
        int estimatedHeight = (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item) * 5;
        int popupArrowHeight = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);
        int gravity = MusicUtils.isRtlLayout(context) ? Gravity.END : Gravity.START;

        // Show below the anchor when there is not enough room above it
        if (rect.top < estimatedHeight + anchorView.getHeight()) {
            // TOP gravity puts y at rect.bottom minus the arrow height, so the popup overlaps the
            // anchor by the arrow. For example, anchor top 200, height 40 and estimate 240 give
            // 200 < 280, so with a 20 px arrow y = 220. x is half the anchor width from the start
            // edge, or from the end edge in RTL.
            popupWindow.showAtLocation(anchorView, Gravity.TOP | gravity, anchorView.getWidth() / 2, rect.bottom - popupArrowHeight);
        } else {
            // BOTTOM gravity measures y up from the screen bottom: screen height 2000, anchor top
            // 1200 and arrow 20 give y = 780, putting the popup's bottom at 1220, just below the
            // anchor's top.
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | gravity, anchorView.getWidth() / 2, metrics.heightPixels - rect.top - popupArrowHeight);
        }

        popupWindow.getContentView().requestLayout();
    }

}
