/*
 * Base holder for ThemeAdapter's rows; each subclass fills its views from the item and adapter
 * position passed to bind.
 */
package com.obralix.music.ui.theme.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.ui.theme.ThemeItem;

abstract class ThemeItemViewHolder extends RecyclerView.ViewHolder {
    public ThemeItemViewHolder(View itemView) {
        super(itemView);
    }

    abstract void bind(ThemeItem item, int position);
}
