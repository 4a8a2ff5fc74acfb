/*
 * Defines the ids that mark the built-in automatic playlists and gives helpers to build them, test
 * a playlist against them, and pick its cover image. The is* checks compare getId() with these ids
 * and are null-tolerant. The create* methods build new Playlist objects with localized names, and
 * the get* methods delegate to them. getPlaylistCover and isAutoPlaylist combine the checks with
 * the favorite flag.
 */
package app.playlist3;

import android.content.Context;

import androidx.annotation.Nullable;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Playlist;

public class PlaylistDefaults {

    /**
     * Built-in playlists are told apart only by these negative ids. The fields are not final, so
     * any code can reassign them.
     */
    public static long ID_NONE = -999;
    public static long ID_RECENTLY_PLAYED = -1;
    public static long ID_MOST_PLAYED = -2;
    public static long ID_RECENTLY_ADDED = -3;
    public static long ID_FEATURED = -4;
    public static long INVALID_ID = -1000;

    /** Names the callers use for the same ids. */
    public static long ADD_PLAYLIST_ID = ID_NONE;
    /**
     * Each alias copies the id's value when the class initializes, so a later reassignment of
     * ID_RECENTLY_PLAYED would not reach HISTORY_ID.
     */
    public static long HISTORY_ID = ID_RECENTLY_PLAYED;
    public static long HISTORY_PLAYLIST_ID = ID_RECENTLY_PLAYED;
    public static long MOST_PLAYED_ID = ID_MOST_PLAYED;
    public static long MOST_PLAYED_PLAYLIST_ID = ID_MOST_PLAYED;
    public static long LAST_ADDED_ID = ID_RECENTLY_ADDED;
    public static long RECENTLY_ADDED_PLAYLIST_ID = ID_RECENTLY_ADDED;

    /**
     * Favorites count as automatic here, but ID_FEATURED does not. A null playlist yields false
     * because every branch checks for null.
     */
    public static boolean isAutoPlaylist(@Nullable Playlist playlist) {
        return isRecentlyPlayed(playlist) || isRecentlyAdded(playlist) || isMostPlayed(playlist) || (playlist != null && playlist.getFavorite());
    }

    public static boolean isFeatured(@Nullable Playlist playlist) {
        return playlist != null && playlist.getId() == ID_FEATURED;
    }

    public static boolean isMostPlayed(@Nullable Playlist playlist) {
        return playlist != null && playlist.getId() == ID_MOST_PLAYED;
    }

    public static boolean isRecentlyAdded(@Nullable Playlist playlist) {
        return playlist != null && playlist.getId() == ID_RECENTLY_ADDED;
    }

    public static boolean isRecentlyPlayed(@Nullable Playlist playlist) {
        return playlist != null && playlist.getId() == ID_RECENTLY_PLAYED;
    }

    public static Playlist createFeaturedPlaylist(Context context) {
        // Each call returns a new instance whose name comes from the context's string resources,
        // so the name follows the device language.
        return new Playlist(ID_FEATURED, context.getString(R.string.str_s_featured), false, 0L, 0L, 0, 1, false, 0);
    }

    public static Playlist createMostPlayedPlaylist(Context context) {
        return new Playlist(ID_MOST_PLAYED, context.getString(R.string.str_s_most_played), false, 0L, 0L, 0, 1, false, 0);
    }

    public static Playlist createRecentlyAddedPlaylist(Context context) {
        return new Playlist(ID_RECENTLY_ADDED, context.getString(R.string.str_s_recently_added), false, 0L, 0L, 0, 1, false, 0);
    }

    public static Playlist createRecentlyPlayedPlaylist(Context context) {
        return new Playlist(ID_RECENTLY_PLAYED, context.getString(R.string.str_s_recently_played), false, 0L, 0L, 0, 1, false, 0);
    }

    /**
     * Delegates to the create method, so each call builds a fresh object rather than returning a
     * shared one.
     */
    public static Playlist getMostPlayedPlaylist(Context context) {
        return createMostPlayedPlaylist(context);
    }

    public static Playlist getRecentlyAddedPlaylist(Context context) {
        return createRecentlyAddedPlaylist(context);
    }

    public static Playlist getRecentlyPlayedPlaylist(Context context) {
        return createRecentlyPlayedPlaylist(context);
    }

    /**
     * The playlist must be non-null because getFavorite() is called first. The favorite flag wins
     * over the id checks, so a favorite with id -1 gets the favorites cover, and featured or user
     * playlists fall to the default.
     */
    public static int getPlaylistCover(Playlist playlist) {
        if (playlist.getFavorite()) return R.drawable.ic_cover_playlist_favorites;
        if (isRecentlyPlayed(playlist)) return R.drawable.ic_cover_playlist_recent_played;
        if (isRecentlyAdded(playlist)) return R.drawable.ic_cover_playlist_recent_added;
        if (isMostPlayed(playlist)) return R.drawable.ic_cover_playlist_most_played;
        // các cover playlist khác dùng mặc định
        else return R.drawable.ic_cover_album_default;
    }
}
