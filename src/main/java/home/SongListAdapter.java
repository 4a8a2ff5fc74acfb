package home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Song items of one home section. The binder fills each item; the full list goes with it, so a
 * tap can play from there.
 */
public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface SongItemBinder {
        void bindSongItem(View itemView, List<Song> songs, Song song);
    }

    private SongItemBinder binder;
    private List<Song> songs = new ArrayList<>();
    private List<Song> shownSongs = new ArrayList<>();

    public SongListAdapter setBinder(SongItemBinder binder) {
        this.binder = binder;
        return this;
    }

    /**
     * songs is the list played from, shownSongs the items shown.
     */
    public void setSongs(List<Song> songs, List<Song> shownSongs) {
        this.songs = songs != null ? songs : new ArrayList<>();
        this.shownSongs = shownSongs != null ? shownSongs : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_section_song, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (binder != null) {
            binder.bindSongItem(holder.itemView, songs, shownSongs.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return shownSongs.size();
    }
}
