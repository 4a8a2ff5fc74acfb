package com.obralix.music.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obralix.music.shortcut.ShortcutHelper;
import com.obralix.music.utils.MusicUtils;

import org.greenrobot.greendao.DaoException;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity mapped to table "FOLDER". songList is the to-many relation on SONG.FOLDER_ID;
 * songIncludeList holds the songs of the folder that are shown (not excluded), set by the loaders;
 * until a loader sets it, getSongIncludeList reads them from the database.
 */
public class Folder implements Parcelable, Shortcutable {

    private Long id;
    private String name;
    private String path;
    private long created;
    private boolean isOutStore;

    public List<Song> songIncludeList = new ArrayList<>();
    public boolean isCheckBoxSelected = false;
    private boolean songIncludeListLoaded;

    /** To-many relationship, resolved on first access (and after reset) */
    private List<Song> songList;
    /** Used to resolve relations */
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    private transient FolderDao myDao;

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

    public Folder(Long id, String name, String path, long created, boolean isOutStore) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.created = created;
        this.isOutStore = isOutStore;
    }

    public Folder(String name, String path, long created) {
        this.name = name;
        this.path = path;
        this.created = created;
    }

    public Folder() {
    }

    protected Folder(Parcel in) {
        id = in.readByte() == 0 ? null : in.readLong();
        name = in.readString();
        path = in.readString();
        created = in.readLong();
        isOutStore = in.readByte() != 0;
        songIncludeList = in.createTypedArrayList(Song.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(created);
        dest.writeByte((byte) (isOutStore ? 1 : 0));
        dest.writeTypedList(songIncludeList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Song> getSongIncludeList() {
        if (!songIncludeListLoaded && daoSession != null) {
            updateSongIncludeList(daoSession.getSongDao().queryBuilder().where(SongDao.Properties.Exclude.eq(false),
                    SongDao.Properties.Trash.eq(false), SongDao.Properties.FolderId.eq(id),
                    SongDao.Properties.Duration.ge(MusicUtils.getIgnoreSongDuration())).list());
        }
        return songIncludeList;
    }

    public void updateSongIncludeList(List<Song> songs) {
        songIncludeListLoaded = true;
        songIncludeList = songs != null ? songs : new ArrayList<>();
    }

    public void setOutStore(boolean isOutStore) {
        this.isOutStore = isOutStore;
    }

    @Override
    public ShortcutHelper.TYPE getType() {
        return ShortcutHelper.TYPE.E_FOLDER;
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public String getUniqueId() {
        return getType().toString() + "_" + path;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCreated() {
        return this.created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean getIsOutStore() {
        return this.isOutStore;
    }

    public void setIsOutStore(boolean isOutStore) {
        this.isOutStore = isOutStore;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Song> getSongList() {
        if (songList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SongDao targetDao = daoSession.getSongDao();
            List<Song> songListNew = targetDao._queryFolder_SongList(id);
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
        songList = null;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFolderDao() : null;
    }

}
