package com.obralix.music.data.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Section header of the exclude list; items are the rows of its section (songs or folders).
 */
public class Header {
    public String name;
    public List items = new ArrayList<>();
    private final boolean songList;
    private final boolean hideAddButton;

    public Header(String name, List items, boolean songList, boolean hideAddButton) {
        this.name = name;
        this.items = items;
        this.songList = songList;
        this.hideAddButton = hideAddButton;
    }

    public boolean isSongList() {
        return songList;
    }

    public boolean isHideAddButton() {
        return hideAddButton;
    }
}
