package com.obralix.music.ui.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base ViewHolder that keeps a bound position and notifies subclasses
 * through {@link #onPositionChanged()} whenever
 * {@link #setBoundPosition(int)} is called.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Stays 0 until setBoundPosition is first called.
     */
    private int boundPosition;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Returns the currently bound position of this ViewHolder.
     *
     * @return the bound position
     */
    public int getBoundPosition() {
        return boundPosition;
    }

    /**
     * Binds this ViewHolder to a specific position and calls {@link #onPositionChanged()}.
     *
     * @param position the position to bind
     */
    public void setBoundPosition(int position) {
        // The hook runs on every call, even when the position is unchanged.
        this.boundPosition = position;
        onPositionChanged();
    }

    /**
     * Called when the bound position changes.
     * Default implementation does nothing.
     */
    protected void onPositionChanged() {
    }
}
