/*
 * Callbacks for a tap on a genre row and for a tap on that row's options control.
 */
package app.genres.list;

import android.view.View;

import com.obralix.music.data.models.Genre;

public interface GenreClickListener {
    void onGenreItemClicked(View target, Genre genre, int position);

    void onGenreOptionsClicked(Genre genre);
}
