/*
 * Custom row that inflates item_song_widget into itself and fills its position, title and artist
 * text views from XML attributes, so a song row can be placed in a layout with fixed text.
 */
package com.obralix.music.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.toh.mp3.music.player.R;

import app.config.StyleableAttrs;

public class ItemSongWidgetView extends RelativeLayout {

    public ItemSongWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs);
    }

    private void setupViews(Context context, AttributeSet attrs) {
        // Without attrs all three texts stay empty; with attrs, an attribute that is not set comes
        // back from getString as null.
        String title = "",
                artist = "",
                position = "";
        if (attrs != null) {
            TypedArray attrsArray = context.obtainStyledAttributes(attrs, StyleableAttrs.attrIds088);
            // Indexes follow the order of ids in attrIds088: 0 is artist, 1 is position, 2 is
            // title.
            position = attrsArray.getString(1);
            artist = attrsArray.getString(0);
            title = attrsArray.getString(2);
            // All values are read before recycle, since a recycled TypedArray must not be used
            // again.
            attrsArray.recycle();
        }

        View view = LayoutInflater.from(context).inflate(R.layout.item_song_widget, this);
        TextView tvItemSongTitle = view.findViewById(R.id.tv_item_song_title);
        TextView tvItemSongArtist = view.findViewById(R.id.tv_item_song_artist);
        TextView tvPosittion = view.findViewById(R.id.tv_position);

        tvPosittion.setText(position);
        tvItemSongTitle.setText(title);
        tvItemSongArtist.setText(artist);
    }

}
