/*
 * Links a SearchHistoryAdapter.ViewHolder to its row views. The constructor looks up the delete
 * icon and the text view by id and stores them in the holder's fields, and unbind clears those
 * fields again.
 */
package com.obralix.music.ui.search;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class SearchHistoryAdapter$ViewHolder_ViewBinding implements Unbinder {
    private SearchHistoryAdapter.ViewHolder target;

    public SearchHistoryAdapter$ViewHolder_ViewBinding(SearchHistoryAdapter.ViewHolder target, View source) {
        this.target = target;

        target.ivDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'ivDelete'", AppCompatImageView.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
    }

    @Override
    public void unbind() {
        SearchHistoryAdapter.ViewHolder target = this.target;
        // A second unbind finds target already null and throws, so each binding is cleared exactly
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivDelete = null;
        target.textView = null;
    }
}
