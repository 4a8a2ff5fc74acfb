package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holder that inflates its own row layout into the parent; T is the item type its subclass binds.
 * rootView is the inflated row, the same view as itemView.
 */
public abstract class BaseViewHolder<T> extends com.obralix.music.ui.base.BaseViewHolder {
    protected final View rootView;

    public BaseViewHolder(int layoutRes, ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        rootView = itemView;
    }
}
