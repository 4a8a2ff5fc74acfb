/*
 * One page of the wallpaper pager. It receives a drawable resource id through its arguments and
 * loads that image into its single image view once the view exists. newInstance writes the id,
 * onCreate reads it back, and onViewCreated passes it to MusicUtils.loadObjectImage.
 */
package com.obralix.music.ui.wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.utils.MusicUtils;

public class WallpaperItem extends BaseFragment {

    @BindView(R.id.iv_wallpaper)
    AppCompatImageView ivWallpaper;
    private Context context;
    private Unbinder unbinder;
    private int drawableRes;

    /**
     * The id is kept in the arguments Bundle, not only a field, so it can be read again when the
     * system recreates the fragment.
     */
    public static WallpaperItem newInstance(int drawable) {
        Bundle args = new Bundle();
        args.putInt("drawable", drawable);
        WallpaperItem fragment = new WallpaperItem();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // This expects the fragment to come from newInstance; Bundle.getInt returns 0 if the key
        // is absent.
        drawableRes = getArguments().getInt("drawable");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_wallpaper, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same resource id fills both resource arguments of loadObjectImage.
        MusicUtils.loadObjectImage(context, drawableRes, drawableRes, ivWallpaper);
    }
}
