/*
 * Holds one album's id, names, track count, art URI and songs, and moves them between Android
 * components as a Parcelable. It also serves as a shortcut target through Shortcutable, with a
 * shortcut id built from its type and name.
 */
package com.obralix.music.data.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.obralix.music.shortcut.ShortcutHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * An album of the library, grouped from the songs by album name. songs is filled by the builders.
 */
public class Album implements Parcelable, Shortcutable {
    /**
     * Rebuilds albums through the Parcel constructor, so it depends on that constructor reading
     * fields in the same order that writeToParcel writes them.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    private long albumId;
    private String albumName;
    private String artistName;
    private int noOfTracks;
    private Uri albumArtUri;
    public List<Song> songs = new ArrayList<>();
    /**
     * Selection state for the UI. It is not written to the parcel, so an unparcelled copy starts
     * as false.
     */
    public boolean isCheckBoxSelected = false;

    public Album(long albumId, String albumName, String artistName, int noOfTracks, Uri albumArtUri) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistName = artistName;
        this.noOfTracks = noOfTracks;
        this.albumArtUri = albumArtUri;
    }

    /**
     * Reads in the exact order of writeToParcel: id, album name, artist name, track count, art
     * URI, then the song list. Reordering either side shifts every later field.
     */
    protected Album(Parcel in) {
        albumId = in.readLong();
        albumName = in.readString();
        artistName = in.readString();
        noOfTracks = in.readInt();
        albumArtUri = in.readParcelable(Uri.class.getClassLoader());
        songs = in.createTypedArrayList(Song.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(albumId);
        dest.writeString(albumName);
        dest.writeString(artistName);
        dest.writeInt(noOfTracks);
        dest.writeParcelable(albumArtUri, flags);
        // Written last, so the Parcel constructor must read the songs after the URI.
        dest.writeTypedList(songs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    /** The secondary line shown under the album name: its artist. */
    public String getAlbumInfo() {
        return artistName;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    /**
     * noOfTracks is a stored count that is set on its own and is not computed from songs here.
     */
    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public Uri getAlbumArtUri() {
        return albumArtUri;
    }

    @Override
    public ShortcutHelper.TYPE getType() {
        return ShortcutHelper.TYPE.E_ALBUM;
    }

    @Override
    public String getLabel() {
        return albumName;
    }

    @Override
    public String getUniqueId() {
        // Joins the type's string, an underscore and the album name, so the id depends on the name
        // and not on albumId; two albums with the same name give the same id.
        return getType().toString() + "_" + albumName;
    }
}
