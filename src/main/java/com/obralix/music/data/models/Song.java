/*
 * Song is a Parcelable record for one audio track, built from scan values by the 11-argument
 * constructor, from stored columns by the full constructor, or from a Parcel. Its identity for
 * equals rests on the file path in data, whose string hash is cached in dataHashCode. isEqualsSong
 * is the stricter check that also compares metadata. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order. Several getters replace a null name with "" and keep
 * it.
 */
package com.obralix.music.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.blankj.utilcode.util.FileUtils;
import com.obralix.music.utils.MusicUtils;

import java.util.Objects;

public class Song implements Parcelable {
    /**
     * Values for status; status is not written to the Parcel, so a parcelled copy always comes
     * back as STATUS_NORMAL.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_REMOVED_TEMP = 1;
    /**
     * Shared sentinel checked by reference in isEmptySong, so a new Song built with these same
     * values is not treated as empty; its empty path gives nameFile "".
     */
    public static final Song EMPTY_SONG = new Song(-1, "", -1, -1, -1, "", -1, -1, "", -1, "");
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
    public int cursorId;
    public String title;
    public String artistName;
    public String albumName;
    public long duration;
    public int  trackNumber;
    public int  year;
    public long dateModified;
    public long dateAdded;
    public long albumId;
    public int    artistId;
    public String genreName;
    public long genreId;
    public String data;
    private String nameFile;
    /**
     * Cache for data.hashCode(), where 0 means not computed yet; a path whose hash really is 0 is
     * simply recomputed on each call.
     */
    public int dataHashCode = 0;

    private boolean excludeOnlySongList = false;
    private boolean exclude = false;
    private boolean cphoto = false;
    private boolean trash = false;
    private boolean isOutStore;
    private Long id;
    private long folderId;
    private long timeGoTrash;
    private long playCount;
    private long lastUdStatus = 0L;
    private long customPhotoLastModified = 0L;
    private String photoName;
    private int status = STATUS_NORMAL;
    private int posInPlaylist;
    /**
     * Default taken from MusicUtils.maxTrackNumber when no constructor sets it; the full
     * constructor and the Parcel constructor overwrite it.
     */
    private int titleNum = MusicUtils.maxTrackNumber;
    public boolean isCheckBoxSelected = false;
    public boolean isDeletedSuccess = false;
    private boolean fromAudioBook = false;
    private boolean isCustomCoverPhoto = false;

    /**
     * pathToFile must not be null because isEmpty() is called on it, while null album or artist
     * names become "<unknown>". For a non-empty path, nameFile gets the last path segment from
     * FileUtils, e.g. "/music/a.mp3" gives "a.mp3".
     */
    public Song(int idSong, String title, int numberTrack, int year, long duration, String
            pathToFile, long dateModified, long albumId, String albumName, int artistId, String
                        artistName) {
        this.cursorId = idSong;
        this.title = title;
        this.trackNumber = numberTrack;
        this.year = year;
        this.duration = duration;
        this.data = pathToFile;
        this.dateModified = dateModified;
        this.albumId = albumId;
        this.albumName = albumName == null ? "<unknown>" : albumName;
        this.artistId = artistId;
        this.artistName = artistName == null ? "<unknown>" : artistName;
        this.nameFile = pathToFile.isEmpty() ? "" : FileUtils.getFileName(pathToFile);
    }

    /**
     * Copies every argument as given, with no null replacement, and leaves dataHashCode at 0 so it
     * is computed on first use. playCount, posInPlaylist and fromAudioBook keep their defaults.
     */
    public Song(Long id, int cursorId, String title, String artistName, String albumName, long duration, int

            trackNumber,int year, long dateModified, long dateAdded, long albumId, int artistId, String genreName,
            long genreId, boolean isOutStore, String data, String nameFile, boolean excludeOnlySongList,
                boolean exclude, long folderId, boolean cphoto, boolean trash, long timeGoTrash,
                int status, long lastUdStatus, String photoName, long customPhotoLastModified, int titleNum) {
        this.id = id;
        this.cursorId = cursorId;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.duration = duration;
        this.trackNumber = trackNumber;
        this.year = year;
        this.dateModified = dateModified;
        this.dateAdded = dateAdded;
        this.albumId = albumId;
        this.artistId = artistId;
        this.genreName = genreName;
        this.genreId = genreId;
        this.isOutStore = isOutStore;
        this.data = data;
        this.nameFile = nameFile;
        this.excludeOnlySongList = excludeOnlySongList;
        this.exclude = exclude;
        this.folderId = folderId;
        this.cphoto = cphoto;
        this.trash = trash;
        this.timeGoTrash = timeGoTrash;
        this.status = status;
        this.lastUdStatus = lastUdStatus;
        this.photoName = photoName;
        this.customPhotoLastModified = customPhotoLastModified;
        this.titleNum = titleNum;
    }

    /**
     * Leaves data null, so equals and getDataHashCode throw NullPointerException until setData has
     * been called.
     */
    public Song() {
    }

    /**
     * Only the path counts: the cached hashes act as a cheap filter before the full string
     * compare, so two Songs with the same path but different titles are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof Song) {
            Song song = (Song) obj;
            if (song.getDataHashCode() == getDataHashCode()) {
                return song.data.equals(data);
            }
        }
        return false;
    }

    public int getDataHashCode() {
        if (dataHashCode == 0) {
            dataHashCode = data.hashCode();
        }
        return dataHashCode;
    }

    /**
     * Returns -1 when the song has no stored id.
     */
    public long getIdSafety() {
        return id == null ? -1 : id;
    }

    /**
     * Joins title and artist with an underscore; for title "Hello" with a null artist it sets
     * artistName to "" and returns "Hello_", while a null title is formatted as "null".
     */
    public String getKeyMapping() {
        if (artistName == null) {
            artistName = "";
        }
        return String.format("%s_%s", title, artistName);
    }

    /**
     * Returns the identity hash while id is null or 0 and the path hash afterwards, so assigning
     * an id changes the value returned here.
     */
    @Override
    public int hashCode() {
        return id == null || id == 0 ? super.hashCode() : getDataHashCode();
    }

    /**
     * Requires the same path first, then the same cursorId, id (null-safe), title, artist, album
     * and custom-photo flag. Any exception, such as from a null title, gives false.
     */
    public boolean isEqualsSong(Song song) {
        if (this == song) return true;
        if (song == null) return false;
        try {
            if(song.getDataHashCode() == getDataHashCode() && song.data.equals(data))
                return cursorId == song.cursorId && Objects.equals(id, song.id) && title.equals(song.title) && artistName.equals(song.artistName) && albumName.equals(song.albumName) && getCphoto() == song.getCphoto();
            else
                return false;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Recomputes the cache eagerly so it always matches the new path; assigning the public data
     * field directly leaves the old cached hash in place. A null argument throws.
     */
    public void setData(String data){
        this.data = data;
        this.dataHashCode = data.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format read back by Song(Parcel). Status, lastUdStatus,
     * customPhotoLastModified, playCount, posInPlaylist and fromAudioBook are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.cursorId);
        dest.writeString(this.title);
        dest.writeInt(this.trackNumber);
        dest.writeInt(this.year);
        dest.writeLong(this.duration);
        dest.writeString(this.data);
        dest.writeLong(this.dateModified);
        dest.writeLong(this.albumId);
        dest.writeString(this.albumName);
        dest.writeInt(this.artistId);
        dest.writeString(this.artistName);
        // A stored id of 0 cannot be told apart from a missing one once parcelled.
        Long songId;
        songId = this.id;
        // A missing id is written as 0
        if (songId == null)
            dest.writeLong((long)0);
        else
            dest.writeLong((long)songId);
        dest.writeLong(this.dateAdded);
        dest.writeString(this.genreName);
        dest.writeLong(this.genreId);
        MusicUtils.writeBoolean(dest,this.isOutStore);
        dest.writeString(this.nameFile);
        MusicUtils.writeBoolean(dest,this.excludeOnlySongList);
        MusicUtils.writeBoolean(dest,this.exclude);
        dest.writeLong(this.folderId);
        MusicUtils.writeBoolean(dest,this.cphoto);
        MusicUtils.writeBoolean(dest,this.trash);
        dest.writeLong(this.timeGoTrash);
        dest.writeString(this.photoName);
        dest.writeInt(this.titleNum);
    }

    /**
     * Reads must follow the write order exactly; one read out of place shifts every later field.
     */
    protected Song(Parcel in) {
        this.cursorId = in.readInt();
        this.title = in.readString();
        this.trackNumber = in.readInt();
        this.year = in.readInt();
        this.duration = in.readLong();
        // Goes through setData so the hash cache is filled at once; a null path string would throw
        // here.
        this.setData(in.readString());
        this.dateModified = in.readLong();
        this.albumId = in.readLong();
        this.albumName = in.readString();
        this.artistId = in.readInt();
        this.artistName = in.readString();
        long readId;
        readId = in.readLong();
        // Turns the 0 written for a missing id back into null, keeping getIdSafety and hashCode
        // consistent with the sender.
        if (readId != 0) {
            this.id = readId;
        }
        this.dateAdded = in.readLong();
        this.genreName = in.readString();
        this.genreId = in.readLong();
        this.isOutStore = MusicUtils.readBoolean(in);
        this.nameFile = in.readString();
        this.excludeOnlySongList = MusicUtils.readBoolean(in);
        this.exclude = MusicUtils.readBoolean(in);
        this.folderId = in.readLong();
        this.cphoto = MusicUtils.readBoolean(in);
        this.trash = MusicUtils.readBoolean(in);
        this.timeGoTrash = in.readLong();
        this.photoName = in.readString();
        this.titleNum = in.readInt();
    }

    public long getAlbumId() {
        return albumId;
    }

    /**
     * Replaces a null album name with "" and stores it, so the getter also changes the field.
     */
    public String getAlbumName() {
        if (albumName == null) {
            albumName = "";
        }
        return albumName;
    }

    public int getArtistId() {
        return artistId;
    }

    /**
     * Same null-to-"" replacement as getAlbumName, and it is also applied in getKeyMapping.
     */
    public String getArtistName() {
        if (artistName == null) {
            artistName = "";
        }
        return artistName;
    }

    public boolean getCphoto() {
        return this.cphoto;
    }

    public int getCursorId() {
        return cursorId;
    }

    /**
     * Not written to the Parcel, so a parcelled copy reports 0.
     */
    public long getCustomPhotoLastModified() {
        return customPhotoLastModified;
    }

    public String getData() {
        return data;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public long getDateModified() {
        return dateModified;
    }

    public long getDuration() {
        return duration;
    }

    public boolean getExclude() {
        return this.exclude;
    }

    public boolean getExcludeOnlySongList() {
        return this.excludeOnlySongList;
    }

    public long getFolderId() {
        return folderId;
    }

    public long getGenreId() {
        return genreId;
    }

    public String getGenreName() {
        return genreName;
    }

    /**
     * May return null; use getIdSafety where a primitive is needed.
     */
    public Long getId() {
        return id;
    }

    public boolean getIsOutStore() {
        return this.isOutStore;
    }

    /**
     * Not parcelled, so a parcelled copy reports 0.
     */
    public long getLastUdStatus() {
        return this.lastUdStatus;
    }

    public String getNameFile() {
        return nameFile;
    }

    public String getPhotoName() {
        return photoName;
    }

    public long getPlayCount() {
        return this.playCount;
    }

    public int getPosInPlaylist() {
        return this.posInPlaylist;
    }

    public int getStatus() {
        return status;
    }

    public long getTimeGoTrash() {
        return timeGoTrash;
    }

    /**
     * A null title becomes "" and is stored.
     */
    public String getTitle() {
        if (title == null) {
            title = "";
        }
        return title;
    }

    public int getTitleNum() {
        return titleNum;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public boolean getTrash() {
        return this.trash;
    }

    public int getYear() {
        return year;
    }

    /**
     * Identity check against EMPTY_SONG only.
     */
    public boolean isEmptySong() {
        return this == EMPTY_SONG;
    }


    public boolean isFromAudioBook() {
        return fromAudioBook;
    }

    /**
     * Reads the same field as getIsOutStore.
     */
    public boolean isOutStore(){
        return this.isOutStore;
    }

    public boolean isTrash() {
        return this.trash;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setCphoto(boolean cphoto) {
        this.cphoto = cphoto;
    }

    public void setCursorId(int cursorId) {
        this.cursorId = cursorId;
    }

    public void setCustomPhotoLastModified(long customPhotoLastModified) {
        this.customPhotoLastModified = customPhotoLastModified;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    public void setExcludeOnlySongList(boolean excludeOnlySongList) {
        this.excludeOnlySongList = excludeOnlySongList;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public void setFromAudioBook(boolean fromAudioBook) {
        this.fromAudioBook = fromAudioBook;
    }

    public void setGenreId(long genreId) {
        this.genreId = genreId;
    }

    public void setGenreName(String genreName) {
        this.genreName = genreName;
    }

    /**
     * Setting id to or from null or 0 switches hashCode between the identity hash and the path
     * hash, which matters for a Song already stored in a hash-based collection.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setIsOutStore(boolean isOutStore) {
        this.isOutStore = isOutStore;
    }

    public void setLastUdStatus(long lastUdStatus) {
        this.lastUdStatus = lastUdStatus;
    }

    public void setNameFile(String nameFile) {
        this.nameFile = nameFile;
    }

    /**
     * Writes the same field as setIsOutStore.
     */
    public void setOutStore(boolean isOutStore) {
        this.isOutStore = isOutStore;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public void setPosInPlaylist(int posInPlaylist) {
        this.posInPlaylist = posInPlaylist;
    }

    /**
     * The value is not checked against STATUS_NORMAL or STATUS_REMOVED_TEMP.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimeGoTrash(long timeGoTrash) {
        this.timeGoTrash = timeGoTrash;
    }

    /**
     * A null title is accepted here; getTitle later turns it into "".
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Overrides the MusicUtils.maxTrackNumber default; this value is parcelled.
     */
    public void setTitleNum(int titleNum) {
        this.titleNum = titleNum;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    /**
     * Same field that isTrash and getTrash read; it is parcelled together with timeGoTrash.
     */
    public void setTrash(boolean trash) {
        this.trash = trash;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
