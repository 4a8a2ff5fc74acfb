/*
 * Lays out the home tab as a header block followed by one row per playlist. Position 0 is the
 * buttons row, position 1 is the widget card while showWidgets is true, and the remaining
 * positions map to playlists offset by headerCount(). The state and menu listeners are handed to
 * holders when the holders are created, so they must be set before rows are made. The widget
 * listener is read only when the card's remove action fires. showWidgets starts from the
 * preference and only goes from true to false, through removeSectionWidgets.
 */
package homesection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.home.HomeScreenWidgetView;
import com.obralix.music.ui.home.viewholder.BaseSectionViewHolder;
import com.obralix.music.ui.home.viewholder.ViewHolderButtons;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the home tab: the action buttons, the add-widget card while the preference shows it,
 * then one section per playlist.
 */
public class HomeSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_BUTTONS = 0;
    private static final int TYPE_WIDGETS = 1;
    private static final int TYPE_SECTION = 2;

    private final Context context;
    private final List<Playlist> playlists = new ArrayList<>();
    private HomeMenuListener menuListener;
    private HomeWidgetListener widgetListener;
    private FragmentStateListener stateListener;
    /**
     * Whether the widget card takes position 1; every position calculation below depends on it.
     */
    private boolean showWidgets;

    public HomeSectionAdapter(Context context) {
        this.context = context;
        showWidgets = PreferenceHelper.getShowSectionWidgetsTabHome(context);
    }

    public HomeSectionAdapter setMenuListener(HomeMenuListener menuListener) {
        this.menuListener = menuListener;
        return this;
    }

    public HomeSectionAdapter setWidgetListener(HomeWidgetListener widgetListener) {
        this.widgetListener = widgetListener;
        return this;
    }

    public HomeSectionAdapter setStateListener(FragmentStateListener stateListener) {
        this.stateListener = stateListener;
        return this;
    }

    public void setPlaylists(List<Playlist> newPlaylists) {
        playlists.clear();
        playlists.addAll(newPlaylists);
        notifyDataSetChanged();
    }

    public void removeSectionWidgets() {
        // The list is told that only row 1 went, while headerCount() drops from 2 to 1 at the same
        // moment, so the playlist rows shift up by one. A second call does nothing, and only this
        // adapter's flag changes.
        if (showWidgets) {
            showWidgets = false;
            notifyItemRemoved(1);
        }
    }

    /**
     * Number of rows before the first playlist: 2 with the card shown, 1 without.
     */
    private int headerCount() {
        return showWidgets ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_BUTTONS;
        if (showWidgets && position == 1) return TYPE_WIDGETS;
        return TYPE_SECTION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_BUTTONS) {
            ViewHolderButtons holder = new ViewHolderButtons(inflater.inflate(R.layout.item_home_buttons, parent, false));
            holder.setListener(stateListener);
            return holder;
        }
        if (viewType == TYPE_WIDGETS) {
            HomeScreenWidgetView widgetView = HomeScreenWidgetView.create(parent.getContext())
                    .setOnRemoveListener(() -> {
                        if (widgetListener != null) widgetListener.showRemoveWidgetsDialog();
                    })
                    .setOnEnabledListener(this::removeSectionWidgets);
            widgetView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            widgetView.setScreenName("main_audio_home");
            widgetView.setPopupName("");   // an inline card, in no popup
            return new RecyclerView.ViewHolder(widgetView) {
            };
        }
        return new SectionViewHolder(inflater.inflate(R.layout.item_home_section, parent, false), menuListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only section rows take data; the buttons and card rows bind nothing here. With the card
        // shown, position 4 binds playlists.get(2), since 4 − 2 = 2; without it, position 4 binds
        // playlists.get(3).
        if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).bindPlaylist(playlists.get(position - headerCount()));
        }
    }

    @Override
    public int getItemCount() {
        // For example, three playlists with the card shown give 2 + 3 = 5 rows.
        return headerCount() + playlists.size();
    }

    static class SectionViewHolder extends BaseSectionViewHolder {
        SectionViewHolder(View itemView, HomeMenuListener listener) {
            super(itemView, listener);
        }
    }
}
