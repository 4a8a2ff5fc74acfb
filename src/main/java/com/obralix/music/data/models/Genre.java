/*
 * Carries one genre's id, name, track and album counts, cover Uri and song list between Android
 * components as a Parcelable, and labels it for shortcuts through Shortcutable. writeToParcel and
 * the Parcel constructor must handle the same six fields in the same order. getSongs and setSongs
 * hand the list over by reference.
 */
package com.obralix.music.data.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.obralix.music.shortcut.ShortcutHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A genre of the library, grouped from the songs by genre name.
 */
public class Genre implements Parcelable, Shortcutable {
    public static final Creator<Genre> CREATOR = new Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel in) {
            return new Genre(in);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };

    private long id;
    private String genreName;
    private int noOfTracks;
    private int noOfAlbums;
    private Uri albumArtUri;
    /**
     * Starts empty, so a Genre built by the public constructor never returns null from getSongs
     * until setSongs is called.
     */
    private List<Song> songs = new ArrayList<>();

    public Genre(long id, String genreName, int noOfTracks, int noOfAlbums, Uri albumArtUri) {
        this.id = id;
        this.genreName = genreName;
        this.noOfTracks = noOfTracks;
        this.noOfAlbums = noOfAlbums;
        this.albumArtUri = albumArtUri;
    }

    /**
     * Reads back in writeToParcel's order: long, string, two ints, Uri, song list. Swapping the
     * two int reads would silently exchange track and album counts.
     */
    protected Genre(Parcel in) {
        id = in.readLong();
        genreName = in.readString();
        noOfTracks = in.readInt();
        noOfAlbums = in.readInt();
        albumArtUri = in.readParcelable(Uri.class.getClassLoader());
        // Relies on Song.CREATOR, so the song list arrives only as well as Song's own Parcelable
        // format allows.
        songs = in.createTypedArrayList(Song.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(genreName);
        dest.writeInt(noOfTracks);
        dest.writeInt(noOfAlbums);
        dest.writeParcelable(albumArtUri, flags);
        dest.writeTypedList(songs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public String getGenreName() {
        return genreName;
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

    public List<Song> getSongs() {
        return songs;
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }

    @Override
    public ShortcutHelper.TYPE getType() {
        return ShortcutHelper.TYPE.E_GENRE;
    }

    @Override
    public String getLabel() {
        return genreName;
    }

    @Override
    public String getUniqueId() {
        // Keyed by name, not id, so two Genre objects with the same name give the same id even
        // when their id fields differ.
        return getType().toString() + "_" + genreName;
    }
}
