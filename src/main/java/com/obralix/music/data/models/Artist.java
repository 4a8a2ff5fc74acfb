/*
 * Holds one artist's name, track and album counts, art URI and songs, parcels them for Android
 * components, and acts as a shortcut keyed by type and artist name. The counts are plain stored
 * values set through the setters; nothing here derives them from songs or albumSet.
 */
package com.obralix.music.data.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.obralix.music.shortcut.ShortcutHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An artist of the library, grouped from the songs by artist name. albumSet collects the album
 * names while the builders count, songs holds the artist's songs.
 */
public class Artist implements Parcelable, Shortcutable {
    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    private String artistName;
    private int noOfTracks;
    private int noOfAlbums;
    private Uri albumArtUri;
    /**
     * A HashSet, so adding the same album name twice keeps one entry. It is not parcelled, so an
     * unparcelled artist has an empty set.
     */
    public Set<String> albumSet = new HashSet<>();
    public List<Song> songs = new ArrayList<>();
    /**
     * UI selection flag, left out of the parcel, so it reads back as false.
     */
    public boolean isCheckBoxSelected = false;

    public Artist(String artistName, int noOfTracks, int noOfAlbums, Uri albumArtUri) {
        this.artistName = artistName;
        this.noOfTracks = noOfTracks;
        this.noOfAlbums = noOfAlbums;
        this.albumArtUri = albumArtUri;
    }

    /**
     * Must read in writeToParcel's order: name, track count, album count, art URI, songs. The two
     * int counts sit side by side, so swapping them in only one method would silently exchange the
     * values rather than fail.
     */
    protected Artist(Parcel in) {
        artistName = in.readString();
        noOfTracks = in.readInt();
        noOfAlbums = in.readInt();
        albumArtUri = in.readParcelable(Uri.class.getClassLoader());
        songs = in.createTypedArrayList(Song.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(artistName);
        dest.writeInt(noOfTracks);
        dest.writeInt(noOfAlbums);
        dest.writeParcelable(albumArtUri, flags);
        dest.writeTypedList(songs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public int getNoOfAlbums() {
        return noOfAlbums;
    }

    public void setNoOfAlbums(int noOfAlbums) {
        this.noOfAlbums = noOfAlbums;
    }

    public Uri getAlbumArtUri() {
        return albumArtUri;
    }

    @Override
    public ShortcutHelper.TYPE getType() {
        return ShortcutHelper.TYPE.E_ARTIST;
    }

    @Override
    public String getLabel() {
        return artistName;
    }

    @Override
    public String getUniqueId() {
        // Type string, an underscore, then the artist name; artists are told apart by name only.
        return getType().toString() + "_" + artistName;
    }
}
