/*
 * Lists six fixed music choices. Each one bundles a drawable resource id, a title string resource
 * id, a plain name string and an int duration. The values are set once by the constructor and are
 * only read back through getters. getEntries returns a list of all six constants in declaration
 * order.
 */
package com.obralix.music.ui.photo.create_video.choose_music.music_library;

import com.toh.mp3.music.player.R;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MusicLibrary {
    HAPPY(R.drawable.bg_happy, R.string.happy, "happy", 26000),
    RELAXING(R.drawable.bg_relaxing, R.string.relaxing, "relaxing", 36000),
    PEACEFUL(R.drawable.bg_peaceful, R.string.peaceful, "peaceful", 30000),
    ROMANTIC(R.drawable.bg_romantic, R.string.romantic, "romantic", 29000),
    EXCITED(R.drawable.bg_excited, R.string.excited, "excited", 30000),
    HOPEFUL(R.drawable.bg_hopeful, R.string.hopeful, "hopeful", 28000);

    /**
     * Built once when the class loads, so every getEntries call returns the same list object.
     */
    private static final EnumEntries<MusicLibrary> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int previewResourceId;
    private final int title;
    /**
     * Unlike title, this is a plain string rather than a resource id.
     */
    private final String nameResource;
    /**
     * The durations have no unit stated here; HAPPY, for instance, carries 26000.
     */
    private final int duration;

    MusicLibrary(final int previewResourceId, final int title, final String nameResource, final int duration) {
        this.previewResourceId = previewResourceId;
        this.title = title;
        this.nameResource = nameResource;
        this.duration = duration;
    }

    public static EnumEntries<MusicLibrary> getEntries() {
        return $ENTRIES;
    }

    public int getDuration() {
        return duration;
    }

    public String getNameResource() {
        return nameResource;
    }

    public int getPreviewResourceId() {
        return previewResourceId;
    }

    public int getTitle() {
        return title;
    }
}
