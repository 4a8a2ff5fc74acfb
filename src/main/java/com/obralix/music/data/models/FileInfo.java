package com.obralix.music.data.models;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the folder tree: a directory (with its subfolder count and songs) or a song file.
 * The row showing it registers itself in visual, so a change can refresh just that row.
 */
public class FileInfo {

    /** A row that shows a FileInfo and can redraw itself when the FileInfo changes. */
    public interface OnChange {
        void onDataChange();
    }

    private final String path;
    private final String name;
    public Song song;
    public boolean isDirectory;
    public boolean isLoaded;
    public boolean isCheckBoxSelected;
    public int subFolders;
    public List<Song> childSongs = new ArrayList<>();
    public long modifyTime;
    public int currentPosition;
    public int offsetPosition;
    public WeakReference<OnChange> visual;

    public FileInfo(String path, String name) {
        this(path, name, null);
    }

    public FileInfo(String path, String name, Song song) {
        this.path = path;
        this.name = name;
        this.song = song;
        this.isDirectory = song == null;
        this.modifyTime = path != null ? new File(path).lastModified() : 0L;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
