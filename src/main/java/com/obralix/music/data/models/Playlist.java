/*
 * Represents a playlist in three ways: the PLAYLIST columns (id to pos); display fields filled by
 * loaders (track count, cover song, temporary song list, total time); and transient
 * restore-from-backup flags. Parcelling carries the columns plus noOfTracks, totalTime and
 * songAvatar, but not songList, songListTemp, listSongIds, the restore flags or the DAO session,
 * so a received copy must be re-bound with __setDaoSession before getSongList works. getSongList
 * loads songs lazily through the bound DaoSession and caches them until resetSongList. clone makes
 * a shallow copy.
 */
package com.obralix.music.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obralix.music.shortcut.ShortcutHelper;

import org.greenrobot.greendao.DaoException;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity mapped to table "PLAYLIST". songList is the to-many relation through
 * JOIN_SONG_WITH_PLAY_LIST; the other non-column fields are filled by the loaders for display.
 */
public class Playlist implements Parcelable, Shortcutable, Cloneable {

    /** Songs shown as the preview of a home section: a limited preview shows fewer. */
    private static final int PREVIEW_SIZE = 10;
    /**
     * Used by getPreviewSongList: at most 10 songs normally, or 4 when limited.
     */
    private static final int PREVIEW_SIZE_LIMITED = 4;

    private Long id;
    private String playlistName;
    private boolean favorite;
    private long created;
    private long modified;
    private int sortType;
    /**
     * An int rather than a boolean; the values it holds are decided by the code that sorts.
     */
    private int isSortAsc;
    private boolean cphoto;
    private int pos;

    /**
     * Not a column; it is set by setNoOfTracks or saveSongListTempAndUpdateNoOfTrack and survives
     * parcelling.
     */
    private int noOfTracks;
    private Song songAvatar;
    /**
     * Never null: it starts empty and setSongListTemp replaces null with a new empty list, so
     * getPreviewSongList can call size() safely.
     */
    private List<Song> songListTemp = new ArrayList<>();
    private List<JoinSongWithPlayList> listSongIds;
    /**
     * Public and parcelled alongside noOfTracks; nothing in this class computes it.
     */
    public long totalTime;
    /** Restore-from-backup state, not stored: ticked in the restore list, already on the device, its song count there. */
    private transient boolean selected = true, alreadyExist;
    /**
     * Not parcelled. A copy made from a Parcel gets the field defaults: selected true (from its
     * initializer), alreadyExist false and a count of 0.
     */
    private transient int currentPlaylistSongCount;

    /** To-many relationship, resolved on first access (and after reset) */
    private List<Song> songList;
    /** Used to resolve relations */
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    private transient PlaylistDao myDao;

    /**
     * Required by Parcelable; it delegates to the protected Parcel constructor.
     */
    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    /**
     * Full column constructor, in PLAYLIST column order; the display fields stay at their
     * defaults.
     */
    public Playlist(Long id, String playlistName, boolean favorite, long created, long modified, int sortType, int isSortAsc, boolean cphoto, int pos) {
        this.id = id;
        this.playlistName = playlistName;
        this.favorite = favorite;
        this.created = created;
        this.modified = modified;
        this.sortType = sortType;
        this.isSortAsc = isSortAsc;
        this.cphoto = cphoto;
        this.pos = pos;
    }

    public Playlist() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. The lists and the DAO session are not
     * restored, so getSongList on this copy throws DaoException until a session is set.
     */
    protected Playlist(Parcel in) {
        // A leading byte of 0 means the id was null; any other byte means a long follows.
        id = in.readByte() == 0 ? null : in.readLong();
        playlistName = in.readString();
        favorite = in.readByte() != 0;
        created = in.readLong();
        modified = in.readLong();
        sortType = in.readInt();
        isSortAsc = in.readInt();
        cphoto = in.readByte() != 0;
        pos = in.readInt();
        noOfTracks = in.readInt();
        totalTime = in.readLong();
        // Uses Song's class loader so the nested Song can be recreated; it may come back null when
        // none was written.
        songAvatar = in.readParcelable(Song.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a presence byte before the id, because Parcel has no nullable long; the reader
        // depends on this byte.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(playlistName);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeLong(created);
        dest.writeLong(modified);
        dest.writeInt(sortType);
        dest.writeInt(isSortAsc);
        dest.writeByte((byte) (cphoto ? 1 : 0));
        dest.writeInt(pos);
        dest.writeInt(noOfTracks);
        dest.writeLong(totalTime);
        // Last field; anything added must go after it here and be read after songAvatar in the
        // Parcel constructor.
        dest.writeParcelable(songAvatar, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The favorites row is stored as the localized title plus a timestamp (see
     * GreenDAOHelper.saveFavoritesPlaylist); the timestamp is not shown.
     */
    public String getShowedPlaylistName() {
        // Only favorite rows are trimmed of trailing digits, e.g. "Favorites123" shows as
        // "Favorites". A non-favorite name ending in digits is shown unchanged.
        if (favorite && playlistName != null) {
            return playlistName.replaceAll("\\d+$", "");
        }
        return playlistName;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isAlreadyExist() {
        return alreadyExist;
    }

    public void setAlreadyExist(boolean alreadyExist) {
        this.alreadyExist = alreadyExist;
    }

    public int getCurrentPlaylistSongCount() {
        return currentPlaylistSongCount;
    }

    public void setCurrentPlaylistSongCount(int currentPlaylistSongCount) {
        this.currentPlaylistSongCount = currentPlaylistSongCount;
    }

    public Song getSongAvatar() {
        return songAvatar;
    }

    public void setSongAvatar(Song songAvatar) {
        this.songAvatar = songAvatar;
    }

    public List<JoinSongWithPlayList> getListSongIds() {
        return listSongIds;
    }

    public void setListSongIds(List<JoinSongWithPlayList> listSongIds) {
        this.listSongIds = listSongIds;
    }

    public List<Song> getSongListTemp() {
        return songListTemp;
    }

    public Playlist setSongListTemp(List<Song> songListTemp) {
        // Returns this so that a caller can chain it; a null argument becomes an empty list.
        this.songListTemp = songListTemp != null ? songListTemp : new ArrayList<>();
        return this;
    }

    public void saveSongListTempAndUpdateNoOfTrack(List<Song> songs) {
        setSongListTemp(songs);
        // Counts after the null check, so passing null leaves noOfTracks at 0.
        noOfTracks = songListTemp.size();
    }

    public List<Song> getPreviewSongList(boolean limited) {
        // With 7 songs, a limited preview takes min(7, 4) = 4 songs and a normal one takes min(7,
        // 10) = 7; the result is a new list, so editing it leaves songListTemp intact.
        int size = Math.min(songListTemp.size(), limited ? PREVIEW_SIZE_LIMITED : PREVIEW_SIZE);
        return new ArrayList<>(songListTemp.subList(0, size));
    }

    /**
     * Songs of the playlist that are shown: not excluded, not in the trash and not removed.
     */
    public List<Song> getSongShowInPlaylist() {
        List<Song> shown = new ArrayList<>();
        // Without a session, getSongList would throw DaoException, so an unbound playlist gives an
        // empty list instead.
        if (daoSession == null) {
            return shown;
        }
        for (Song song : getSongList()) {
            // A song is kept only if all three checks pass; a trashed song with normal status is
            // still left out.
            if (!song.getExclude() && !song.getTrash() && song.getStatus() == Song.STATUS_NORMAL) {
                shown.add(song);
            }
        }
        return shown;
    }

    /**
     * Songs of the playlist whose file is still playable; null when the playlist is not bound to
     * the database (system playlists).
     */
    public List<Song> getAvailableSongList() {
        // Differs from getSongShowInPlaylist only when unbound: there null is returned, not an
        // empty list, so callers can tell the two cases apart.
        if (daoSession == null) {
            return null;
        }
        return getSongShowInPlaylist();
    }

    @Override
    public ShortcutHelper.TYPE getType() {
        return ShortcutHelper.TYPE.E_PLAYLIST;
    }

    @Override
    public String getLabel() {
        return getShowedPlaylistName();
    }

    @Override
    public String getUniqueId() {
        // Keyed by id, so a playlist not yet inserted gets an id string ending in "_null".
        return getType().toString() + "_" + id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPlaylistName() {
        return this.playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public boolean getFavorite() {
        return this.favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public long getCreated() {
        return this.created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getModified() {
        return this.modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public int getSortType() {
        return this.sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getIsSortAsc() {
        return this.isSortAsc;
    }

    public void setIsSortAsc(int isSortAsc) {
        this.isSortAsc = isSortAsc;
    }

    public boolean getCphoto() {
        return this.cphoto;
    }

    public void setCphoto(boolean cphoto) {
        this.cphoto = cphoto;
    }

    public int getPos() {
        return this.pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Song> getSongList() {
        // The query runs outside the lock and the result is stored only if no other thread stored
        // one first. Two threads may both query on first access, but one list is kept.
        if (songList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SongDao targetDao = daoSession.getSongDao();
            // Loads the songs linked to this playlist's id; a null id is passed through unchanged.
            List<Song> songListNew = targetDao._queryPlaylist_SongList(id);
            synchronized (this) {
                if (songList == null) {
                    songList = songListNew;
                }
            }
        }
        return songList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSongList() {
        // Synchronized on this, the same lock getSongList uses when storing, so a reset cannot
        // interleave with that assignment.
        songList = null;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null clears both the session and myDao; a non-null session also yields this
        // class's PlaylistDao.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPlaylistDao() : null;
    }


    @Override
    public Playlist clone() {
        try {
            // Shallow copy: the clone shares songList, songListTemp, listSongIds, songAvatar and
            // the session with the original, so changing the contents of a shared list affects
            // both objects.
            return (Playlist) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
