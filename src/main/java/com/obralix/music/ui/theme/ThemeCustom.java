/*
 * Describes one background-image choice, identified by an integer id: either a bundled drawable or
 * a user photo stored as a file. Identity is the id alone, and loadBackground picks the image
 * source from isCustomPhoto.
 */
package com.obralix.music.ui.theme;

import android.view.View;
import android.widget.ImageView;

import com.toh.mp3.music.player.R;
import com.obralix.music.utils.MusicUtils;

import java.io.Serializable;

public class ThemeCustom implements Serializable, ThemeItem {
    public static final String PREFIX_FILE_NAME = "themecus";
    public int id;
    public String customPath;
    public String customPathPrev;
    public boolean isActive = true;
    public boolean isCustomPhoto;
    public int themeType;
    public int statusbarColor;
    public int toolbarColor;
    public int previewColor;
    public int resourceDrableId;

    /**
     * Leaves id and resourceDrableId at 0.
     */
    public ThemeCustom() {
        this.isCustomPhoto = false;
    }

    /**
     * Entries with the same id are equal whatever their other fields, which matches hashCode, so
     * list and set lookups work by id.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ThemeCustom && this.id == ((ThemeCustom) obj).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * File name of the custom photo; for example, id 51 gives "themecus51". loadBackground
     * resolves it through MusicUtils.getCustomThemeFilePath.
     */
    public String getCustomImgFileName() {
        return PREFIX_FILE_NAME + id;
    }

    /**
     * Null views and views that are not ImageView are left untouched. A custom photo loads from
     * its per-id file, with the transparent colour resource passed to the loader; any other entry
     * shows its bundled drawable.
     */
    public void loadBackground(View image) {
        if (image == null)
            return;
        if (image instanceof ImageView) {
            if (this.isCustomPhoto) {
                MusicUtils.loadCoverSourceCache(image.getContext(), MusicUtils.getCustomThemeFilePath(getCustomImgFileName()), R.color.transparent
                        , (ImageView) image);
            } else {
                ((ImageView) image).setImageResource(getResourceDrableId());
            }
        }
    }

    public int getResourceDrableId() {
        return resourceDrableId;
    }

    public ThemeCustom(int id, boolean isCustomPhoto, int resourceDrableId) {
        this.id = id;
        this.isCustomPhoto = isCustomPhoto;
        this.resourceDrableId = resourceDrableId;
    }

    /**
     * Here isCustomPhoto is derived from the resource: false for any non-zero drawable and true
     * for 0, replacing the earlier assignment.
     */
    public ThemeCustom(int id, int resourceDrableId) {
        this.isCustomPhoto = false;
        this.id = id;
        this.resourceDrableId = resourceDrableId;

        this.isCustomPhoto = this.resourceDrableId == 0;
    }


}
