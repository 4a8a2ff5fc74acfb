/*
 * Shows one artist's screen: a collapsing banner with the artist's name and cover, a horizontal
 * strip of the artist's albums, and a child SongsFragment listing the songs. The artist is read
 * from the fragment arguments in onCreateView. onViewCreated then builds the views in setupViews
 * and asks ArtistDetailPresenter to load albums, which arrive through showAlbums. Song callbacks
 * are passed to SongActionHelper and ArtistDetailHelper, album taps go to AlbumMenuHelper or the
 * album detail screen, and most user actions are logged to Firebase.
 */
package com.obralix.music.ui.artist.details;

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
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Song;
import com.obralix.music.firebase.events.screen_event.audio.AudioArtistDetailEv;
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

import app.album.AlbumItemListener;
import app.album.AlbumMenuHelper;
import analytics.FirebaseEvents;
import artistdetail.ArtistDetailHelper;
import artistdetail.ArtistDetailPresenter;
import artistdetail.ArtistDetailView;
import app.songlist.SongActionHelper;

import java.util.ArrayList;
import java.util.List;

public class ArtistDetailsFragment_New extends BaseFragment implements ArtistDetailView, AlbumItemListener {

    private Unbinder unbinder;
    private ArtistDetailPresenter presenter;

    private SongsFragment songsFragment;
    private AlbumAdapter albumAdapter;
    private Artist artist;

    @BindView(R.id.image_banner_app_detail)
    AppCompatImageView ivDetailBanner;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_layout)
    CollapsingToolbarLayout toolbarLayout;
    @BindView(R.id.tv_total_album_items)
    TextView tvTotalAlbumItems;
    @BindView(R.id.rv_albums)
    RecyclerView rvAlbums;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    /**
     * Last collapsed state seen by the app bar listener, used to skip repeated collapsed
     * callbacks.
     */
    boolean isToolbarCollapsed = false;

    private AlbumMenuHelper albumPresenter;

    /**
     * Builds the album menu helper on first use only, handing it the base fragment's disposables;
     * later calls reuse the same helper.
     */
    private AlbumMenuHelper ensureAlbumPresenter() {
        if (albumPresenter == null) {
            albumPresenter = new AlbumMenuHelper(
                    getBaseActivity(),
                    getTrackingName()
            );
            albumPresenter.setDisposables(disposables);
        }
        return albumPresenter;
    }

    /**
     * Stores the artist under "EXTRA_ARTIST_OBJ", the key onCreateView reads it back from.
     */
    public static ArtistDetailsFragment_New newInstance(Artist artist) {
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_ARTIST_OBJ", artist);
        ArtistDetailsFragment_New fragment = new ArtistDetailsFragment_New();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupViews() {
        // Without an artist there is nothing to show, so the screen is left before any view is
        // touched.
        if (artist == null) {
            getBaseActivity().onBackPressed();
            return;
        }

        BaseActivity activity = getBaseActivity();

        toolbar.setTitle("");
        toolbarLayout.setTitle("");
        tvTitle.setText(artist.getArtistName());

        appBarLayout.addOnOffsetChangedListener((layout, verticalOffset) -> {
            // Collapsed means the bar has scrolled its full range, for example an offset of -300
            // with a range of 300.
            boolean isToolbarCollapsed = (Math.abs(verticalOffset) - layout.getTotalScrollRange() == 0);
            // Repeated collapsed callbacks end here. Repeated expanded ones carry on, so the title
            // fade keeps tracking the scroll.
            if (isToolbarCollapsed == this.isToolbarCollapsed) {
                if (isToolbarCollapsed) {
                    return;
                }
            }
            // unbind nulls tvTitle, so a callback that arrives after the view is destroyed stops
            // here.
            if (tvTitle == null) {
                return;
            }

            // Alpha is 1 minus the scrolled fraction: a range of 300 with an offset of -150 gives
            // 0.5, an offset of 0 gives 1, and full collapse gives 0.
            float percentage = Float.valueOf(Math.abs(verticalOffset)) / layout.getTotalScrollRange();
            float alpha = Math.abs(percentage - 1);
            tvTitle.setAlpha(alpha);
            this.isToolbarCollapsed = isToolbarCollapsed;

            // When collapsed, the name moves into the toolbar title and the large title is hidden;
            // expanding reverses this.
            if (isToolbarCollapsed) {
                toolbar.setTitle(artist.getArtistName());
                tvTitle.setVisibility(View.GONE);
            } else {
                toolbar.setTitle("");
                toolbarLayout.setTitle("");
                tvTitle.setVisibility(View.VISIBLE);
            }
        });
        toolbarLayout.setTitle(artist.getArtistName());
        // A cover chosen in preferences for this artist name takes priority over the artist's art
        // URI; both are given the default banner drawable.
        String coverPath = PreferenceHelper.getArtistCoverValue(activity, artist.getArtistName());
        if (coverPath != null) {
            MusicUtils.loadCoverWithPreference(activity,
                    MusicUtils.getArtistCoverPath(coverPath),
                    R.drawable.banner_detail_default,
                    ivDetailBanner
            );
        } else {
            MusicUtils.loadObjectImage(activity,
                    artist.getAlbumArtUri(),
                    R.drawable.banner_detail_default,
                    ivDetailBanner
            );
        }

        // A SongsFragment already in the container, as after recreation, is reused so that a
        // second copy is not added.
        Fragment existing = getChildFragmentManager().findFragmentById(R.id.fragment_container);
        songsFragment = existing instanceof SongsFragment ? (SongsFragment) existing : SongsFragment.newInstance(artist);
        songsFragment.setUserVisible(true);
        if (songsFragment != existing) FragmentUtils.add(getChildFragmentManager(), songsFragment, R.id.fragment_container, false, false);

        // Starts empty; showAlbums fills it once the presenter delivers the artist's albums.
        albumAdapter = new AlbumAdapter(getBaseActivity(), new ArrayList<>(), this);
        albumAdapter.setCompactMode(true);
        albumAdapter.setHorizontal(true);
        rvAlbums.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvAlbums.setAdapter(albumAdapter);
    }

    private void onBackClicked(@SuppressWarnings("unused") View ignored) {
        getBaseActivity().onBackPressed();
        FirebaseEvents.logClickEvent(AudioArtistDetailEv.BACK);
    }

    @Override
    protected String getTrackingName() {
        return "audio_artist_detail";
    }

    @Override
    public void onSelectionChanged() {
        SongActionHelper.notifySelectionChanged(this);
    }

    @Override
    public void onCheckedChanged2(boolean checked) {
        SongActionHelper.setAllSelected(this, checked);
    }

    @Override
    public void onItemClick(Song song, int position) {
        ArtistDetailHelper.showSongOptions(this, song, position);
    }

    @Override
    public void onItemLongClick(Song song, int position) {
        SongActionHelper.onSongAction(this, song, position);
    }

    @Override
    public void onItemMoreClick(View anchor, Song song, int position) {
        ArtistDetailHelper.showSongPopupMenu(this, anchor, song, position);
    }

    /**
     * A tap on an album item opens that album's menu through the lazily built helper.
     */
    @Override
    public void onItemClick(View view, Album album, int position) {
        ensureAlbumPresenter().showAlbumMenu(album);
        FirebaseEvents.logPopupEvent(getTrackingName(), "album_item_more", "");
    }

    /**
     * The album detail screen opens only when the host is an AbsMainActivity; the event is logged
     * either way.
     */
    @Override
    public void onAlbumMoreClick(Album album) {
        if (getBaseActivity() instanceof AbsMainActivity) {
            ((AbsMainActivity) getBaseActivity()).replaceWithFragment(AlbumDetailsFragment_New.newInstance(album), false, true);
        }
        FirebaseEvents.logPopupEvent(getTrackingName(), "album_item_clicked", "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search opens the song search and share passes the artist to the context menu helper; any
        // other item goes to the base class.
        switch (item.getItemId()) {
            case R.id.action_search:
                openSearchFragment(SearchType.SONGS);
                FirebaseEvents.logClickEvent(AudioArtistDetailEv.SEARCH);
                return true;
            case R.id.action_share:
                new ContextMenuHelper(getBaseActivity(), getTrackingName()).handleContextAction(artist,
                        ContextMenuActions.SHARE);
                FirebaseEvents.logClickEvent(AudioArtistDetailEv.SHARE);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void showEmptyState() {
        // Before setupViews has run there is no child song list, so the call is dropped.
        if (songsFragment != null)
            songsFragment.showEmptyState();
    }

    @Override
    public void hideLoading() {
        SongActionHelper.hideLoading(this);
    }

    @Override
    public void showAlbums(List<Album> albums) {
        // The label reads, for example, "4 " plus the plural albums string; 0 or 1 uses the
        // singular one.
        tvTotalAlbumItems.setText(String.format("%s %s", albums.size(), albums.size() > 1 ?
                getString(R.string.lbl_albums) : getString(R.string.str_album)));
        albumAdapter.setAlbums(albums);
    }

    @Override
    public void showSongs(List songs) {
        ArtistDetailHelper.addSongsToQueue(this, songs);
    }

    @Override
    public void onSelectionCountChanged(int remaining) {
        SongActionHelper.setSelectedCount(this, remaining);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items from an earlier inflation from being doubled; the menu is
        // also kept in the inherited menu field.
        menu.clear();
        this.menu = menu;
        inflater.inflate(R.menu.menu_detail_screen, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_details_new, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The presenter is created and attached here and detached in onDestroyView, so it lives
        // exactly as long as this view.
        presenter = new ArtistDetailPresenter(getBaseActivity());
        presenter.attachView(this);

        // Without the argument, artist stays null and setupViews will leave the screen.
        if (getArguments() != null && getArguments().containsKey("EXTRA_ARTIST_OBJ"))
            artist = getArguments().getParcelable("EXTRA_ARTIST_OBJ");

        // The toolbar becomes the activity's action bar and also gets the detail menu inflated
        // into it directly.
        getBaseActivity().setSupportActionBar(toolbar);
        toolbar.inflateMenu(R.menu.menu_detail_screen);

        getBaseActivity().updateTheme(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes onCreateView in order: the presenter is detached first, then the bound fields are
        // cleared.
        presenter.detachView();
        if (unbinder != null) unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FirebaseEvents.logExtraEvent("app_screen_view", "artist_detail");

        // Must run before loadAlbums, because it creates albumAdapter, which showAlbums writes
        // into.
        setupViews();

        setHasOptionsMenu(true);
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        presenter.loadAlbums(artist);
    }
}
