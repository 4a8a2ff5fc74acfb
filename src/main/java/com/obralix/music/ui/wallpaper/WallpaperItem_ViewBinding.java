/*
 * Binds WallpaperItem's one image view by id and clears it on unbind. A second unbind throws
 * IllegalStateException, and the base binding is released last.
 */
package com.obralix.music.ui.wallpaper;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class WallpaperItem_ViewBinding extends BaseFragment_ViewBinding {
    private WallpaperItem target;

    public WallpaperItem_ViewBinding(WallpaperItem target, View source) {
        super(target, source);

        this.target = target;

        // Throws if the layout has no iv_wallpaper or the view is not an AppCompatImageView.
        target.ivWallpaper = Utils.findRequiredViewAsType(source, R.id.iv_wallpaper, "field 'ivWallpaper'", AppCompatImageView.class);
    }

    @Override
    public void unbind() {
        WallpaperItem target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivWallpaper = null;

        super.unbind();
    }
}
