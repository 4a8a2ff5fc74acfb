// Stand-in for com.developer.filepicker.model.DialogProperties (the maker's fork of FilePicker, with
// colours and events; not served on Maven Central): what the picker shows and how it looks.
package com.developer.filepicker.model;

import android.graphics.drawable.Drawable;

import java.io.File;

public class DialogProperties {
    /** 0: one item. */
    public int selectionMode = 0;
    /** 0: files, 1: folders, 2: both. */
    public int selectionType = 0;
    public File rootDir = new File("/mnt");
    public File startDir = rootDir;
    public File currentDir = rootDir;
    /** File extensions shown, or null for all. */
    public String[] filter = null;
    public boolean showHidden = false;
    public int accentColor;
    public int secondaryColor;
    public int backgroundColor;
    public Drawable iconFolder;
    public int textColor;
    public int textSecondaryColor;
}
