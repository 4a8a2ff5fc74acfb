/*
 * Inflates a layout resource with the parent's context, without attaching it, and hands it to
 * BaseViewHolder; rootView is read after that constructor has run.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obralix.music.ui.base.BaseViewHolder;

public abstract class InflatedViewHolder<T> extends BaseViewHolder {
    protected View rootView = itemView.getRootView();

    public InflatedViewHolder(int resId, ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(resId, parent, false));
    }
}
