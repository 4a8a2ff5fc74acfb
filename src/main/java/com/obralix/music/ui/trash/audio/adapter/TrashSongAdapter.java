/*
 * Keeps three pieces of state: the full song list, the filtered list that the rows show, and the
 * selected songs, which survive filtering. replaceSongs and the Filter both rebuild the shown list
 * from a snapshot of the full list, and replaceSongs prunes the selection to songs still present.
 * selectAll and deselectAll act on the shown rows only, while a row tap toggles one song and
 * reports the new state and count to the TrashAudioMvpView.
 */
package com.obralix.music.ui.trash.audio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.data.models.Song;
import com.obralix.music.utils.MusicUtils;
import com.toh.mp3.music.player.R;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.trash.audio.TrashAudioMvpView;

/**
 * Rows of the audio trash: a tap toggles the song's selection. The search filter matches title,
 * artist and album without accents.
 */
public class TrashSongAdapter extends RecyclerView.Adapter<TrashSongAdapter.ViewHolder> implements Filterable {
    private final Context context;
    private final TrashAudioMvpView listener;
    /**
     * Guarded by its own lock because Filter runs performFiltering on a worker thread while
     * replaceSongs writes on the caller's thread.
     */
    private final List<Song> allSongs = new ArrayList<>();
    private List<Song> displayedSongs = new ArrayList<>();
    /**
     * Linked, so getSelectedSongs returns songs in the order they were picked; membership relies
     * on Song equality.
     */
    private final Set<Song> selectedSongs = new LinkedHashSet<>();
    private String searchText = "";

    public TrashSongAdapter(Context context, List<Song> songs, TrashAudioMvpView listener) {
        this.context = context;
        this.listener = listener;
        replaceSongs(songs);
    }

    public void replaceSongs(List<Song> songs) {
        synchronized (allSongs) {
            allSongs.clear();
            allSongs.addAll(songs);
        }
        // Reapplies the stored search text so a refreshed list keeps the current search, then
        // drops selected songs that are no longer in the list.
        displayedSongs = filterSongs(searchText);
        selectedSongs.retainAll(allSongs);
        notifyDataSetChanged();
    }

    public void setSearchText(String searchText) {
        // Only stored; the shown rows change on the next replaceSongs, not here.
        this.searchText = searchText == null ? "" : searchText;
    }

    public int getDisplayedCount() {
        return displayedSongs.size();
    }

    public int getSelectedCount() {
        return selectedSongs.size();
    }

    public List<Song> getSelectedSongs() {
        return new ArrayList<>(selectedSongs);
    }

    public boolean isAllSelected() {
        // An empty shown list reports false, so the select-all state stays off when there are no
        // rows.
        return !displayedSongs.isEmpty() && selectedSongs.containsAll(displayedSongs);
    }

    public void selectAll() {
        selectedSongs.addAll(displayedSongs);
        notifyDataSetChanged();
    }

    public void deselectAll() {
        // Selected songs hidden by the search stay selected.
        selectedSongs.removeAll(displayedSongs);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedSongs.clear();
        notifyDataSetChanged();
    }

    private List<Song> filterSongs(String query) {
        List<Song> snapshot;
        synchronized (allSongs) {
            snapshot = new ArrayList<>(allSongs);
        }
        // The query is used as given; only each song's joined title, artist and album text is
        // lower-cased and passed through removeAccents before the substring test.
        if (query == null || query.isEmpty()) return snapshot;
        List<Song> result = new ArrayList<>();
        for (Song song : snapshot) {
            String text = song.getTitle() + " " + song.getArtistName() + " " + song.getAlbumName();
            if (UtilsLib.removeAccents(text.toLowerCase()).contains(query)) result.add(song);
        }
        return result;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Song> songs = filterSongs(constraint == null ? "" : constraint.toString());
                results.values = songs;
                results.count = songs.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs this on the main thread, so the shown list is swapped there; the
                // selection is left untouched.
                displayedSongs = (List<Song>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return displayedSongs.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_song_trash, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Song song = displayedSongs.get(position);
        holder.title.setText(song.getTitle());
        holder.info.setText(song.getArtistName() + " - " + MusicUtils.formatDuration(song.getDuration()));
        holder.checkBox.setChecked(selectedSongs.contains(song));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time because the bound position can be stale after other
            // rows change; a tap on a row that is gone is ignored.
            int pos = holder.getBindingAdapterPosition();
            if (pos < 0 || pos >= displayedSongs.size()) return;
            Song item = displayedSongs.get(pos);
            // remove returns true when the song was selected, so selected becomes false; otherwise
            // the song is added.
            boolean selected = !selectedSongs.remove(item);
            if (selected) selectedSongs.add(item);
            notifyItemChanged(pos);
            listener.onItemCheckedChanged(selected);
            listener.onSelectionChanged(selectedSongs.size());
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView info;
        final CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_trash_song_title);
            info = itemView.findViewById(R.id.tv_trash_song_info);
            checkBox = itemView.findViewById(R.id.cb_trash_song);
        }
    }
}
