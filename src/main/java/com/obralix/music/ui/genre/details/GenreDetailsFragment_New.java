/*
 * Shows one genre's detail screen: a collapsing app bar with the genre's cover and name, a
 * horizontal strip of the genre's albums, and a child songs list. The genre is stored as a
 * parcelable argument by newInstance and read back in onCreateView. onViewCreated then builds the
 * views and asks GenreDetailsPresenter to load albums, which return through showAlbums. Song list
 * callbacks are forwarded to SongActionHelper together with this fragment, while album callbacks
 * either open the album detail screen or show the album menu. The presenter and view bindings are
 * set up in onCreateView and released in onDestroyView.
 */
package com.obralix.music.ui.genre.details;

import app.album.AlbumItemListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.FragmentUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Song;
import com.obralix.music.firebase.events.screen_event.audio.AudioGenresDetailEv;
import com.obralix.music.helper.ContextMenuActions;
import com.obralix.music.helper.ContextMenuHelper;
import com.obralix.music.ui.album.details.AlbumDetailsFragment_New;
import com.obralix.music.ui.album.list.AlbumAdapter;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.search.SearchType;
import com.obralix.music.ui.songs.SongsFragment;
import com.obralix.music.utils.MusicUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import analytics.FirebaseEvents;

import app.album.AlbumMenuHelper;
import app.songlist.SongActionHelper;

import genredetails.GenreDetailsPresenter;
import genredetails.GenreDetailsView;

public class GenreDetailsFragment_New extends BaseFragment
        implements GenreDetailsView, AlbumItemListener {
    private GenreDetailsPresenter detailsPresenter;
    private AlbumAdapter albumAdapter;
    private SongsFragment songsFragment;
    private Genre genre;
    private AlbumMenuHelper albumMenu;

    /**
     * True once the app bar has reached its full scroll range, so onAppBarOffsetChanged can skip
     * repeated events while it stays collapsed.
     */
    boolean isAppBarCollapsed = false;
    private Unbinder unbinder;

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.toolbar_layout) CollapsingToolbarLayout toolbarLayout;
    @BindView(R.id.image_banner_app_detail) AppCompatImageView ivDetailBanner;
    @BindView(R.id.tv_total_album_items) TextView tvTotalAlbumItems;
    @BindView(R.id.rv_albums) RecyclerView rvAlbums;
    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.app_bar_layout) AppBarLayout appBarLayout;

    /**
     * Builds the album menu helper on first use and reuses it afterwards, handing it this
     * fragment's disposables so its work is held in the same set.
     */
    private AlbumMenuHelper getAlbumMenu() {
        if (albumMenu == null) {
            albumMenu = new AlbumMenuHelper(getBaseActivity2(), getTrackingName());
            albumMenu.setDisposables(disposables);
        }
        return albumMenu;
    }

    private void onBackClicked(View v) {
        getBaseActivity2().onBackPressed();
        FirebaseEvents.logClickEvent(AudioGenresDetailEv.BACK);
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Counts as collapsed only when the offset's magnitude equals the total scroll range
        // exactly.
        boolean isCollapsed =
                Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0;
        // Returns early only for repeat events while the bar is still fully collapsed; every other
        // offset updates the title fade and state.
        if (isAppBarCollapsed == isCollapsed && isCollapsed) {
            return;
        }
        if (tvTitle == null) {
            return;
        }

        // Alpha is one minus the scrolled fraction: with a range of 300, an offset of -150 gives
        // |0.5 - 1| = 0.5, and -300 gives 0, so the large title fades out as the bar collapses.
        float alpha = Math.abs((float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange() - 1);
        tvTitle.setAlpha(alpha);
        isAppBarCollapsed = isCollapsed;

        // When collapsed, the toolbar shows the genre name in place of the hidden large title;
        // when expanded, both toolbar titles are blanked so only the large title shows.
        if (isCollapsed) {
            toolbar.setTitle(genre.getGenreName());
            tvTitle.setVisibility(View.GONE);
        } else {
            toolbar.setTitle("");
            toolbarLayout.setTitle("");
            tvTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The argument key must match the one read back in onCreateView.
     */
    public static GenreDetailsFragment_New newInstance(Genre genre) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_GENRE_OBJ", genre);

        GenreDetailsFragment_New fragment = new GenreDetailsFragment_New();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Expects genre to be read and views bound already; with no genre it leaves the screen before
     * touching any view.
     */
    private void setupViews() {
        if (genre == null) {
            getBaseActivity2().onBackPressed();
            return;
        }

        BaseActivity activity = getBaseActivity2();

        toolbar.setTitle("");
        toolbarLayout.setTitle("");
        tvTitle.setText(genre.getGenreName());
        appBarLayout.addOnOffsetChangedListener(this::onAppBarOffsetChanged);

        // The collapsing layout gets the genre name here, but the offset listener blanks it again
        // whenever it reports a bar that is not collapsed.
        toolbarLayout.setTitle(genre.getGenreName());

        // Cover
        File fileArt = new File(MusicUtils.getGenreCoverPath(String.valueOf(genre.getId())));
        // A cover file saved under the genre id takes priority; otherwise the genre's album art
        // URI is loaded, and both fall back to the default banner.
        if (fileArt.exists()) {
            MusicUtils.loadCoverWithPreference(activity, fileArt.getPath(), R.drawable.banner_detail_default, ivDetailBanner);
        } else {
            MusicUtils.loadObjectImage(activity, genre.getAlbumArtUri(), R.drawable.banner_detail_default, ivDetailBanner);
        }

        // Songs
        Fragment existing = getChildFragmentManager().findFragmentById(R.id.fragment_container);
        // Reuses a SongsFragment that is already in the container, such as one restored by the
        // child fragment manager, so only a newly created one is added and the container never
        // holds two.
        songsFragment = existing instanceof SongsFragment ? (SongsFragment) existing : SongsFragment.newInstance(genre);
        songsFragment.setUserVisible(true);
        if (songsFragment != existing) FragmentUtils.add(getChildFragmentManager(), songsFragment, R.id.fragment_container, false, false);

        // Albums
        albumAdapter = new AlbumAdapter(getBaseActivity2(), new ArrayList<>(), this);
        // The adapter starts with an empty list and is filled later by showAlbums.
        albumAdapter.setCompactMode(true);
        albumAdapter.setHorizontal(true);
        rvAlbums.setLayoutManager(new WrapContentLinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        rvAlbums.setAdapter(albumAdapter);
    }

    @Override
    protected String getTrackingName() {
        return "audio_genres_detail";
    }

    @Override
    public void onCheckedChanged2(boolean isSelectedAll) {
        SongActionHelper.setAllSelected(this, isSelectedAll);
    }

    @Override
    public void onScreenReady() {
        // songsFragment is null until setupViews has run with a genre.
        if (songsFragment != null) {
            songsFragment.hideLoading();
        }
    }

    @Override
    public void hideLoading() {
        SongActionHelper.hideLoading(this);
    }

    @Override
    public void showSongs(List<Song> songs) {
        SongActionHelper.showSongs(this, songs);
    }

    @Override
    public void showAlbums(List<Album> albums) {
        hideLoadingProgress();

        // Plural only above one: 3 albums gives "3 " plus lbl_albums, while 0 or 1 uses str_album.
        tvTotalAlbumItems.setText(String.format("%s %s", albums.size(),
                getString(albums.size() > 1 ? R.string.lbl_albums : R.string.str_album)));
        albumAdapter.setAlbums(albums);
    }

    @Override
    public void onAlbumMoreClick(Album album) {
        // Opens the album's detail screen in place of this one only when the host is an
        // AbsMainActivity; the event is logged either way.
        if (getBaseActivity2() instanceof AbsMainActivity) {
            ((AbsMainActivity) getBaseActivity2()).replaceWithFragment(AlbumDetailsFragment_New.newInstance(album), false, true);
        }
        FirebaseEvents.logPopupEvent(getTrackingName(), "album_item_clicked", "");
    }

    @Override
    public void onItemClick(View view, Album item, int adapterPosition) {
        // Shows the menu for the tapped album through the lazily built helper.
        getAlbumMenu().showAlbumMenu(item);
        FirebaseEvents.logPopupEvent(getTrackingName(), "album_item_more", "");
    }

    @Override
    public void onItemClick(Song item, int adapterPosition) {
        SongActionHelper.onItemClick(this, item, adapterPosition);
    }

    @Override
    public void onItemMoreClick(View v, Song item, int adapterPosition) {
        SongActionHelper.onItemMoreClick(this, v, item, adapterPosition);
    }

    @Override
    public void onItemLongClick(Song item, int adapterPosition) {
        SongActionHelper.onSongAction(this, item, adapterPosition);
    }

    @Override
    public void onSelectionChanged() {
        SongActionHelper.notifySelectionChanged(this);
    }

    @Override
    public void onSelectionCountChanged(int selectedCount) {
        SongActionHelper.setSelectedCount(this, selectedCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_details_new, container, false);
        // Views must be bound here, before the toolbar is used a few lines below.
        unbinder = ButterKnife.bind(this, view);
        detailsPresenter = new GenreDetailsPresenter(getBaseActivity2());
        detailsPresenter.attachView(this);
        // genre stays null if the argument is missing, and setupViews then leaves the screen.
        if (getArguments() != null && getArguments().containsKey("EXTRA_GENRE_OBJ")) {
            genre = getArguments().getParcelable("EXTRA_GENRE_OBJ");
        }
        getBaseActivity2().setSupportActionBar(toolbar);
        toolbar.inflateMenu(R.menu.menu_detail_screen);
        getBaseActivity2().updateTheme(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes onCreateView: the presenter is detached, then the bound views are cleared.
        detailsPresenter.detachView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps the detail menu's items from being added on top of earlier ones;
        // the menu is also kept in the inherited menu field.
        menu.clear();
        this.menu = menu;
        inflater.inflate(R.menu.menu_detail_screen, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                openSearchFragment(SearchType.SONGS);
                FirebaseEvents.logClickEvent(AudioGenresDetailEv.SEARCH);
                return true;
            case R.id.action_share:
                // Sharing is delegated to ContextMenuHelper with the whole genre object.
                new ContextMenuHelper(getBaseActivity2(), getTrackingName()).handleContextAction(genre, ContextMenuActions.SHARE);
                FirebaseEvents.logClickEvent(AudioGenresDetailEv.SHARE);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FirebaseEvents.logExtraEvent("app_screen_view", "genre_detail");

        // setupViews runs before loadAlbums so that albumAdapter exists when showAlbums fills it.
        setupViews();
        setHasOptionsMenu(true);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        detailsPresenter.loadAlbums(genre);
    }

}
