/*
 * Binds the lyric dialog's views and its click handler to the inflated layout. The constructor
 * finds each required view, fills the dialog's fields, and gives all five buttons a debouncing
 * listener that forwards to onClick. The listener views are kept so unbind can detach them and
 * clear the fields. unbind works only once; a second call throws.
 */
package com.obralix.music.ui.tageditor;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class EditLyricDialog_ViewBinding implements Unbinder {
    private EditLyricDialog target;
    /**
     * Views are kept only so unbind can detach their listeners.
     */
    private View searchView;
    private View copyPasteView;
    private View clearView;
    private View discardView;
    private View saveView;

    public EditLyricDialog_ViewBinding(final EditLyricDialog target, View source) {
        this.target = target;
        View view;
        // findRequiredViewAsType fails with the given description if the id is missing or the view
        // has another type.
        target.edLyricContent = Utils.findRequiredViewAsType(source, R.id.ed_lyric_content, "field 'edLyricContent'", EditText.class);
        // The search icon is both a field and a click target, so one lookup serves both.
        view = Utils.findRequiredView(source, R.id.iv_search, "field 'ivSearch' and method 'onClick'");
        target.ivSearch = Utils.castView(view, R.id.iv_search, "field 'ivSearch'", ImageView.class);
        this.searchView = view;
        // DebouncingOnClickListener drops rapid repeat clicks before forwarding to the dialog's
        // onClick, so one tap cannot run the action twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Copy-paste, clear, discard and save are bound only for clicks, so they get no field on
        // the dialog.
        view = Utils.findRequiredView(source, R.id.iv_copy_paste, "method 'onClick'");
        this.copyPasteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_clear, "method 'onClick'");
        this.clearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_discard, "method 'onClick'");
        this.discardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_save, "method 'onClick'");
        this.saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The local copy allows target to be nulled first, which marks the bindings as cleared.
        EditLyricDialog target = this.target;
        if (target != null) {
            this.target = null;
            target.edLyricContent = null;
            target.ivSearch = null;
            this.searchView.setOnClickListener(null);
            this.searchView = null;
            this.copyPasteView.setOnClickListener(null);
            this.copyPasteView = null;
            this.clearView.setOnClickListener(null);
            this.clearView = null;
            this.discardView.setOnClickListener(null);
            this.discardView = null;
            this.saveView.setOnClickListener(null);
            this.saveView = null;
            return;
        }
        // Reached on a second unbind, after target was already set to null.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
