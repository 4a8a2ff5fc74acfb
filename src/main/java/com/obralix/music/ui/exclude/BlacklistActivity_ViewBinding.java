/*
 * Binds BlacklistActivity's four view fields from the source view after the base binding has run.
 * unbind clears those fields and then calls the base unbind.
 */
package com.obralix.music.ui.exclude;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.obralix.music.ui.base.BaseActivity_ViewBinding;
import com.yalantis.ucrop.R;

public class BlacklistActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * The stored target doubles as the bound marker. Once it is nulled, a second unbind throws.
     */
    private BlacklistActivity target15;

    public BlacklistActivity_ViewBinding(BlacklistActivity target, View source) {
        super(target, source);
        this.target15 = target;

        // ll_banner_bottom resolves through the imported ucrop R. The other ids are fully
        // qualified so that they match the ids in the activity's annotations.
        target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
        target.container = Utils.findRequiredView(source, com.utility.R.id.container, "field 'container'");
        target.toolbar = Utils.findRequiredViewAsType(source, com.toh.mp3.music.player.R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.hiddenFragContainer = Utils.findRequiredViewAsType(source, com.toh.mp3.music.player.R.id.fr_exclude_folder, "field 'hiddenFragContainer'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        BlacklistActivity target15 = this.target15;
        if (target15 == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target15 = null;

        target15.llBannerBottom = null;
        target15.container = null;
        target15.toolbar = null;
        target15.hiddenFragContainer = null;
        // The base unbind runs only after this class's own fields are cleared.
        super.unbind();
    }
}
