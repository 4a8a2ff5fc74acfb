/*
 * Shows one album's detail screen: a collapsing toolbar titled with the album name, a banner image
 * and a child SongsFragment for the album. The album and an origin flag travel in the arguments
 * bundle. onCreateView binds the views and reads them, then onViewCreated builds the content,
 * enables the options menu and wires the back arrow, so content setup depends on onCreateView
 * having run first. When the screen is opened from artist detail, no menu is inflated; otherwise
 * search and share are offered and each click is logged.
 */
package com.obralix.music.ui.album.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.FragmentUtils;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.firebase.events.screen_event.audio.AudioAlbumDetailEv;
import com.obralix.music.helper.ContextMenuActions;
import com.obralix.music.helper.ContextMenuHelper;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.search.SearchType;
import com.obralix.music.ui.songs.SongsFragment;
import com.obralix.music.utils.MusicUtils;

import analytics.FirebaseEvents;

public class AlbumDetailsFragment_New extends BaseFragment {
    @BindView(R.id.toolbar_layout)
    CollapsingToolbarLayout toolbarLayout;
    @BindView(R.id.image_banner_app_detail)
    AppCompatImageView ivDetailBanner;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private Unbinder unbinder;
    private SongsFragment songsFragment;
    private Album album;
    private boolean fromArtistDetail;

    public static AlbumDetailsFragment_New newInstance(Album album) {
        return newInstanceWithOrigin(album, false);
    }

    /**
     * The two keys written here are the ones onCreateView reads back, with the album stored as a
     * Parcelable.
     */
    public static AlbumDetailsFragment_New newInstanceWithOrigin(Album album, boolean fromArtistDetailScreen) {
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_ALBUM_OBJ", album);
        args.putBoolean("EXTRA_FROM_ARTIST_DETAIL", fromArtistDetailScreen);
        AlbumDetailsFragment_New fragment = new AlbumDetailsFragment_New();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupContent() {
        // Without an album there is nothing to show, so the screen closes at once.
        if (album == null) {
            getBaseActivity().onBackPressed();
            return;
        }
        BaseActivity activity = getBaseActivity();

        toolbarLayout.setTitle(album.getAlbumName());
        String objCoverPath = PreferenceHelper.getAlbumCoverValue(activity, album.getAlbumName());
        if (objCoverPath != null) {
            MusicUtils.loadCoverWithPreference(activity, MusicUtils.getAlbumCoverPath(objCoverPath),
                    R.drawable.banner_detail_default, ivDetailBanner);
        } else {
            MusicUtils.loadObjectImage(activity, album.getAlbumArtUri(), R.drawable.banner_detail_default, ivDetailBanner);
        }

        // After recreation the child manager may already hold a SongsFragment in the container.
        // Reusing it, and adding only a newly made one, avoids stacking a second copy.
        Fragment existing = getChildFragmentManager().findFragmentById(R.id.fragment_container);
        songsFragment = existing instanceof SongsFragment ? (SongsFragment) existing : SongsFragment.newInstance(album);
        songsFragment.setUserVisible(true);
        if (songsFragment != existing) FragmentUtils.add(getChildFragmentManager(), songsFragment, R.id.fragment_container, false, false);
    }

    @Override
    protected String getTrackingName() {
        return "audio_album_detail";
    }

    @Override
    public void onScreenReady() {
        if (songsFragment != null) {
            songsFragment.hideLoading();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu before this screen adds its own.
        menu.clear();
        this.menu = menu;
        try {
            if (!fromArtistDetail) inflater.inflate(R.menu.menu_detail_screen, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_detail_new, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Without the album key both fields keep their defaults, null and false, and setupContent
        // then backs out.
        if (getArguments() != null && getArguments().containsKey("EXTRA_ALBUM_OBJ")) {
            album = getArguments().getParcelable("EXTRA_ALBUM_OBJ");
            fromArtistDetail = getArguments().getBoolean("EXTRA_FROM_ARTIST_DETAIL");
        }

        getBaseActivity().setSupportActionBar(toolbar);
        getBaseActivity().updateTheme(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releasing the bound views here drops references to the destroyed view hierarchy, which
        // the fragment instance may outlive.
        if (unbinder != null) {
            unbinder.unbind();
        }
        toolbar = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            openSearchFragment(SearchType.SONGS);
            FirebaseEvents.logClickEvent(AudioAlbumDetailEv.SEARCH);
            return true;
        } else if (id == R.id.action_share) {
            // Share is handed to ContextMenuHelper along with this screen's tracking name and the
            // current album.
            new ContextMenuHelper(getBaseActivity(), getTrackingName()).handleContextAction(this.album, ContextMenuActions.SHARE);
            FirebaseEvents.logClickEvent(AudioAlbumDetailEv.SHARE);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FirebaseEvents.logExtraEvent("app_screen_view", "album_detail");
        // Runs after onCreateView, so album and fromArtistDetail have already been read from the
        // arguments.
        setupContent();
        setHasOptionsMenu(true);
        // The toolbar's navigation arrow goes back and logs the back click.
        toolbar.setNavigationOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View v) {
        getBaseActivity().onBackPressed();
        FirebaseEvents.logClickEvent(AudioAlbumDetailEv.BACK);
    }
}
