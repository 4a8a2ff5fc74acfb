/*
 * Sets FolderDetailsFragment2's toolbar field from the `toolbar` view once the base fragment's
 * bindings are done, and clears it again on unbind. A binding can be unbound only once: the first
 * unbind nulls `target`, so any later call throws.
 */
package com.obralix.music.ui.folder.details;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class FolderDetailsFragment2_ViewBinding extends BaseFragment_ViewBinding {
    private FolderDetailsFragment2 target;

    public FolderDetailsFragment2_ViewBinding(FolderDetailsFragment2 target, View source) {
        super(target, source);

        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        FolderDetailsFragment2 target = this.target;
        // The target is reset before the fields are cleared, so a second unbind throws instead of
        // running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;

        super.unbind();
    }
}
