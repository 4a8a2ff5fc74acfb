/*
 * Groups a flat song list into album, artist and genre entries, then either sorts them by the
 * user's saved preference or wraps the build in an RxJava Observable. Each build walks the songs
 * once. It skips excluded songs and any song whose known duration is below the configured minimum,
 * then adds the song to a matching entry or starts a new entry whose artwork URI comes from that
 * song's album id. The get methods load songs through AppModule's DAO, initialising the module
 * first if needed, then build and sort in place. The observe methods build when subscribed and
 * emit the list once.
 */
package com.obralix.music.helper;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.AlbumSort;
import com.obralix.music.data.models.sorts.ArtistSort;
import com.obralix.music.data.models.sorts.GenreSort;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import app.di.AppModule;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

/**
 * Holds only static methods and no state, so every call builds fresh lists from the songs passed
 * in or loaded.
 */
public class LibraryListBuilder {

    /**
     * Groups songs into albums keyed only by album name text, so songs sharing a name but with
     * different album ids join the first album seen, which keeps that first song's id, artist and
     * artwork. Null or empty input returns an empty list. Example: songs A1 (album X), B (album
     * Y), A2 (album X) give [X with A1 and A2, Y with B].
     */
    public static List<Album> buildAlbums(List<Song> listSong) {
        List<Album> listAlbum = new ArrayList<>();
        
        // Read once per build and compared against each song's duration below.
        long minDuration = MusicUtils.getMinSongDuration(BaseApplication.appContext);
        
        if (listSong != null && !listSong.isEmpty()) {
            // Base URI to which each new entry appends its first song's album id to form its
            // artwork URI.
            Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
            for (Song song : listSong) {
                try {
                    // Skip excluded songs
                    if (song.getExclude()) {
                        continue;
                    }
                    
                    long fileDuration = song.getDuration();
                    // Durations of zero or less, or exactly 9999999, bypass the minimum check and
                    // are kept; e.g. with a minimum of 30000, a song of 12000 is skipped but a
                    // song of 0 stays.
                    if (fileDuration > 0 && fileDuration != 9999999) {
                        if (fileDuration < minDuration) {
                            continue;
                        } 
                    }
                    
                    // On a match this has already bumped the album's track count and added the
                    // song; only on false is a new album created with the count argument 1.
                    boolean existed = addSongToExistingAlbum(String.valueOf(song.albumName), listAlbum, song);
                    
                    if (!existed) {
                        Uri newArtworkUri = ContentUris.withAppendedId(artworkUri, song.albumId);
                        Album album = new Album(song.albumId, String.valueOf(song.albumName),
                                String.valueOf(song.artistName), 1, newArtworkUri);
                        album.songs.add(song);
                        listAlbum.add(album);
                    }
                } catch (Exception e) {
                    // A failure on one song is logged and that song is skipped; the remaining
                    // songs are still processed.
                    DebugLog.loge(e);
                }
            }
        }
        return listAlbum;
    }

    /**
     * Groups songs by artist name, using the map for lookup, counting tracks per artist and
     * collecting distinct album names in a temporary albumSet. After the loop each artist's album
     * count is set from that set's size. Example: artist P with songs on albums X, X and Y ends
     * with 3 tracks and 2 albums.
     */
    public static List<Artist> buildArtists(List<Song> listSong) {
        List<Artist> listArtist = new ArrayList<>();
        HashMap<String, Artist> mapArtist = new HashMap<>();

        long minDuration = MusicUtils.getMinSongDuration(BaseApplication.appContext);

        if (listSong != null && !listSong.isEmpty()) {
            Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
            for (Song song : listSong) {
                try {
                    if (song.getExclude()) {
                        continue;
                    }

                    long fileDuration = song.getDuration();
                    if (fileDuration > 0 && fileDuration != 9999999) {
                        if (fileDuration < minDuration) {
                            continue;
                        }
                    }
                    
                    // Lookup is by exact artist name text, so the map holds one Artist per
                    // distinct name.
                    Artist artist = mapArtist.get(String.valueOf(song.artistName));
                    
                    if (artist != null) {
                        artist.setNoOfTracks(artist.getNoOfTracks() + 1);
                        artist.albumSet.add(String.valueOf(song.albumName));
                    } else {
                        Uri newArtworkUri = ContentUris.withAppendedId(artworkUri, song.albumId);
                        artist = new Artist(String.valueOf(song.artistName),1, 0, newArtworkUri);
                        // albumSet is created only for a new artist; later songs by the same
                        // artist add to the same set.
                        artist.albumSet = new HashSet<>();
                        artist.albumSet.add(String.valueOf(song.albumName));
                        mapArtist.put(String.valueOf(song.artistName),artist);
                        listArtist.add(artist);
                    }
                    // Runs for both new and existing artists, so songs ends up holding every kept
                    // song of the artist.
                    artist.songs.add(song);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
            // Rebuilds the result from the map's values, so the returned order follows HashMap
            // iteration, not input order; the list filled in the loop is replaced.
            listArtist = new ArrayList<>(mapArtist.values());
            for (Artist artist : listArtist){
                artist.setNoOfAlbums(artist.albumSet.size());
                artist.albumSet.clear();
                // albumSet is nulled once counted, so it exists only during this build.
                artist.albumSet = null;
            }
        }
        return listArtist;
    }

    /**
     * Groups songs by genre name, skipping songs whose genre is null or blank. After grouping,
     * each genre's album count is replaced by the number of entries buildAlbums produces from that
     * genre's songs, i.e. distinct album names. Example: a genre with songs on albums X, X and Y
     * ends with 3 tracks and 2 albums.
     */
    public static List<Genre> buildGenres(List<Song> listSong) {
        List<Genre> listGenre = new ArrayList<>();

        long minDuration = MusicUtils.getMinSongDuration(BaseApplication.appContext);
        
        if (listSong != null && !listSong.isEmpty()) {
            Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
            for (Song song : listSong) {
                try {
                    if (song.getExclude()) {
                        continue;
                    }
                    
                    String genreName = song.genreName;
                    
                    // Checked before the duration filter; songs without a genre appear in no genre
                    // entry.
                    if (genreName == null || genreName.trim().isEmpty()) {
                        continue;
                    }
                    
                    long fileDuration = song.getDuration();
                    
                    if (fileDuration > 0 && fileDuration != 9999999) {
                        if (fileDuration < minDuration) {
                            continue;
                        } 
                    }
                    
                    // On a match findAndCountGenre has already incremented the track count, so the
                    // else branch only appends the song.
                    Genre genre = findAndCountGenre(String.valueOf(song.genreName), listGenre, song);
                    
                    if (genre == null) {
                        Uri newArtworkUri = ContentUris.withAppendedId(artworkUri, song.albumId);
                        genre = new Genre(song.genreId, String.valueOf(song.genreName),
                                1, 1, newArtworkUri);
                        // Wrapped in a new ArrayList because the singleton list cannot be added
                        // to, and later songs of this genre are appended to it.
                        genre.setSongs(new ArrayList<>(Collections.singletonList(song)));
                        listGenre.add(genre);
                    } else {
                        genre.getSongs().add(song);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
            
            // Runs only after every song is grouped, because buildAlbums needs each genre's
            // complete song list; it also reads the minimum duration again for each genre.
            for (Genre genre : listGenre) {
                // Number of distinct albums among the genre's songs
                genre.setNoOfAlbums(buildAlbums(genre.getSongs()).size());
            }
        }
        return listGenre;
    }

    /**
     * Loads songs through AppModule, initialising it with the context on first use, then sorts the
     * built albums in place by the saved key and direction. With one album or none, or a key other
     * than NAME or NO_OF_TRACKS, build order is kept.
     */
    public static List<Album> getAlbums(Context context) {
        AppModule appModule = AppModule.getInstance();
        if (!appModule.isInitialized()) {
            appModule.init(context);
        }
        List<Album> listAlbum = buildAlbums(appModule.getOrInitDaoHelper(context).getSongList());
        if (listAlbum.size() > 1) {
            AlbumSort albumSort = PreferenceHelper.getAlbumSort(context);
            boolean ascending = PreferenceHelper.getAlbumSortAscending(context);

            if (albumSort == AlbumSort.NAME) {
                if (ascending) {
                    Collections.sort(listAlbum, (a1, a2) -> compareAlbumNameAsc(a1, a2));
                } else {
                    Collections.sort(listAlbum, (a1, a2) -> compareAlbumNameDesc(a1, a2));
                }
            } else if (albumSort == AlbumSort.NO_OF_TRACKS) {
                if (ascending) {
                    Collections.sort(listAlbum, (a1, a2) -> compareAlbumTrackCountAsc(a1, a2));
                } else {
                    Collections.sort(listAlbum, (a1, a2) -> compareAlbumTrackCountDesc(a1, a2));
                }
            }
        }
        return listAlbum;
    }
    
    /**
     * Same flow as getAlbums, with NO_OF_ALBUMS as an extra key; since buildArtists returns map
     * order, a key matching no branch leaves artists in HashMap order.
     */
    public static List<Artist> getArtists(Context context) {
        AppModule appModule = AppModule.getInstance();
        if (!appModule.isInitialized()) {
            appModule.init(context);
        }
        List<Artist> listArtist = buildArtists(appModule.getDaoHelper().getSongList());
        if (listArtist.size() > 1) {
            ArtistSort sort = PreferenceHelper.getArtistSort(context);
            boolean ascending = PreferenceHelper.getArtistSortAscending(context);

            if (sort == ArtistSort.NAME) {
                if (ascending) {
                    Collections.sort(listArtist, (a1, a2) -> compareArtistNameAsc(a1, a2));
                } else {
                    Collections.sort(listArtist, (a1, a2) -> compareArtistNameDesc(a1, a2));
                }
            } else if (sort == ArtistSort.NO_OF_TRACKS) {
                if (ascending) {
                    Collections.sort(listArtist, (a1, a2) -> compareArtistTrackCountAsc(a1, a2));
                } else {
                    Collections.sort(listArtist, (a1, a2) -> compareArtistTrackCountDesc(a1, a2));
                }

            } else if (sort == ArtistSort.NO_OF_ALBUMS) {
                if (ascending) {
                    Collections.sort(listArtist, (a1, a2) -> compareArtistAlbumCountAsc(a1, a2));
                } else {
                    Collections.sort(listArtist, (a1, a2) -> compareArtistAlbumCountDesc(a1, a2));
                }
            }
        }
        return listArtist;
    }
    
    /**
     * Same flow as getAlbums for genres; only the NAME and NO_OF_TRACKS keys cause a sort.
     */
    public static List<Genre> getGenres(Context context) {
        AppModule appModule = AppModule.getInstance();
        if (!appModule.isInitialized()) {
            appModule.init(context);
        }
        List<Genre> listGenre = buildGenres(appModule.getDaoHelper().getSongList());
        if (listGenre.size() > 1) {
            GenreSort sort = PreferenceHelper.getGenreSort(context);
            boolean ascending = PreferenceHelper.getGenreSortAscending(context);

            if (sort == GenreSort.NAME) {
                if (ascending) {
                    Collections.sort(listGenre, (a1, a2) -> compareGenreNameAsc(a1, a2));
                } else {
                    Collections.sort(listGenre, (a1, a2) -> compareGenreNameDesc(a1, a2));
                }
            } else if (sort == GenreSort.NO_OF_TRACKS) {
                if (ascending) {
                    Collections.sort(listGenre, (a1, a2) -> compareGenreTrackCountAsc(a1, a2));
                } else {
                    Collections.sort(listGenre, (a1, a2) -> compareGenreTrackCountDesc(a1, a2));
                }
            }
        }
        return listGenre;
    }

    /**
     * Nothing is built until subscription; the build runs on the subscribing thread, and each
     * subscription rebuilds from the same song list.
     */
    public static Observable<List<Album>> observeAlbums(List<Song> listSong) {
        return Observable.create(emitter -> emitAlbums(listSong, emitter));
    }

    public static Observable<List<Artist>> observeArtists(List<Song> listSong) {
        return Observable.create(emitter -> emitArtists(listSong, emitter));
    }

    public static Observable<List<Genre>> observeGenres(List<Song> listSong) {
        return Observable.create(emitter -> emitGenres(listSong, emitter));
    }

    /**
     * Emits exactly one list, then completes; per-song failures are logged inside the build rather
     * than signalled to the subscriber.
     */
    private static void emitAlbums(List<Song> listSong, ObservableEmitter<List<Album>> emitter) {
        long start = System.currentTimeMillis();
        List<Album> listAlbum = buildAlbums(listSong);
        long end = System.currentTimeMillis();
        DebugLog.logi("time ms getObservableAlbum: " + (end - start));
        emitter.onNext(listAlbum);
        emitter.onComplete();
    }

    private static void emitArtists(List<Song> listSong, ObservableEmitter<List<Artist>> emitter) {
        long start = System.currentTimeMillis();
        List<Artist> listArtist = buildArtists(listSong);
        long end = System.currentTimeMillis();
        DebugLog.logi("time ms getObservableArtist: " + (end - start));
        emitter.onNext(listArtist);
        emitter.onComplete();
    }

    /**
     * Same as emitAlbums but without timing the build.
     */
    private static void emitGenres(List<Song> listSong, ObservableEmitter<List<Genre>> emitter) {
        emitter.onNext(buildGenres(listSong));
        emitter.onComplete();
    }

    /**
     * Finds the first non-null album whose name equals albumName exactly (case-sensitive),
     * increments its track count, adds the song and returns true. It returns false for a null or
     * empty name, an empty list, or no match. An empty name therefore never merges, so buildAlbums
     * makes a separate album for each song whose album name is empty.
     */
    public static boolean addSongToExistingAlbum(String albumName, List<Album> list, Song song) {
        if (albumName == null || albumName.isEmpty()) {
            return false;
        }

        if (list.isEmpty()) {
            return false;
        }

        for (Album album : list) {
            if (album == null) continue;
            try {
                String name = album.getAlbumName();
                if (name == null) continue;

                if (name.equals(albumName)) {
                    //found
                    album.setNoOfTracks(album.getNoOfTracks() + 1);
                    album.songs.add(song);
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Linear scan that returns the first genre with an equal name after incrementing its track
     * count, or null when none matches. Stored names come from buildGenres, which only adds genres
     * with non-blank names.
     */
    public static Genre findAndCountGenre(String genreName, List<Genre> listGenre, Song song) {
        for (Genre genre : listGenre) {
            String name = genre.getGenreName();
            if (name.equals(genreName)) {
                genre.setNoOfTracks(genre.getNoOfTracks() + 1);    
                return genre;
            }
        }
        
        return null;
    }
    
    /**
     * Fetches a default-locale Collator on each comparison, so names order by locale rules rather
     * than raw character codes.
     */
    private static int compareAlbumNameAsc(Album a1, Album a2) {
        Collator collator = Collator.getInstance();
        return collator.compare(a1.getAlbumName(), a2.getAlbumName());
    }

    private static int compareAlbumNameDesc(Album a1, Album a2) {
        // Descending comparators swap their arguments rather than negating the ascending result.
        return compareAlbumNameAsc(a2, a1);
    }

    private static int compareAlbumTrackCountAsc(Album a1, Album a2) {
        // Positive when a1 has more tracks; e.g. counts 5 and 3 give 2, placing a1 after a2 in
        // ascending order.
        return a1.getNoOfTracks() - a2.getNoOfTracks(); 
    }

    private static int compareAlbumTrackCountDesc(Album a1, Album a2) {
        return compareAlbumTrackCountAsc(a2, a1);
    }

    private static int compareArtistNameAsc(Artist a1, Artist a2) {
        Collator collator = Collator.getInstance();
        return collator.compare(a1.getArtistName(), a2.getArtistName());
    }

    private static int compareArtistNameDesc(Artist a1, Artist a2) {
        return compareArtistNameAsc(a2, a1);
    }

    private static int compareArtistTrackCountAsc(Artist a1, Artist a2) {
        return a1.getNoOfTracks() - a2.getNoOfTracks();
    }

    private static int compareArtistTrackCountDesc(Artist a1, Artist a2) {
        return compareArtistTrackCountAsc(a2, a1);
    }

    private static int compareArtistAlbumCountAsc(Artist a1, Artist a2) {
        // Uses the album counts set at the end of buildArtists.
        return a1.getNoOfAlbums() - a2.getNoOfAlbums();
    }

    private static int compareArtistAlbumCountDesc(Artist a1, Artist a2) {
        return compareArtistAlbumCountAsc(a2, a1);
    }

    private static int compareGenreNameAsc(Genre g1, Genre g2) {
        Collator collator = Collator.getInstance();
        return collator.compare(g1.getGenreName(), g2.getGenreName());
    }

    private static int compareGenreNameDesc(Genre g1, Genre g2) {
        return compareGenreNameAsc(g2, g1);
    }

    private static int compareGenreTrackCountAsc(Genre g1, Genre g2) {
        return g1.getNoOfTracks() - g2.getNoOfTracks();
    }

    private static int compareGenreTrackCountDesc(Genre g1, Genre g2) {
        return compareGenreTrackCountAsc(g2, g1);
    }
    
}
