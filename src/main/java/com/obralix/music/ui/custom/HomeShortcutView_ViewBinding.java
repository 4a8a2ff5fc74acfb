/*
 * Connects a HomeShortcutView to its inflated layout. The constructor finds the root group and two
 * buttons inside source and stores the root on the target. It also gives each button a debouncing
 * click listener that calls the target's add-widget or remove handler. unbind then clears the
 * target reference, the root field and both listeners, so the buttons stop calling into the
 * target.
 */
package com.obralix.music.ui.custom;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class HomeShortcutView_ViewBinding implements Unbinder {
    private HomeShortcutView target;

    /**
     * Both buttons are kept only so unbind can detach the listeners set on them.
     */
    private View viewBtnAddWidget;
    private View viewBtnRemove;

    public HomeShortcutView_ViewBinding(final HomeShortcutView target, View source) {
        this.target = target;

        View view;
        // Required lookups throw if the id is absent from source; the quoted text names the member
        // in that error.
        target.layoutRoot = Utils.findRequiredViewAsType(source, R.id.layoutRoot, "field 'layoutRoot'", ViewGroup.class);
        view = Utils.findRequiredView(source, R.id.btnAddWidget, "method 'onButtonAddWidgetClicked'");
        viewBtnAddWidget = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonAddWidgetClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRemove, "method 'onRemove'");
        viewBtnRemove = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRemove();
            }
        });
    }

    @Override
    public void unbind() {
        HomeShortcutView target = this.target;
        // A second call finds target already null and throws, so unbind can run only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutRoot = null;

        viewBtnAddWidget.setOnClickListener(null);
        viewBtnAddWidget = null;
        viewBtnRemove.setOnClickListener(null);
        viewBtnRemove = null;
    }
}
