/*
 * Screen that lists albums, artists, playlists, genres and folders, plus an All Songs row, and
 * passes the tapped item to ShortcutHelper.addShortcut. A ShortcutPresenter is created in onCreate
 * and attached in onViewCreated just before loading. It calls back showLoadingProgress,
 * hideLoadingProgress and showShortcuts. showShortcuts fills one RecyclerView per category from a
 * map keyed by ShortcutHelper.TYPE, creating each adapter once and replacing its items on later
 * loads, and then chooses between the content and the empty ad view. ButterKnife binds the views
 * in onCreateView and clears them in onDestroyView, so the presenter callbacks check their views
 * for null.
 */
package com.obralix.music.shortcut.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.AllSong;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Shortcutable;
import com.obralix.music.firebase.events.screen_event.setting.ShortcutEv;
import com.obralix.music.shortcut.ShortcutHelper;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.utils.AdsUtils;
import com.utility.UtilsLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import app.shortcut.ShortcutAdapter;

import music.shortcut.ShortcutPresenter;
import music.shortcut.ShortcutView;

public class AddShortcutFragment extends BaseFragment implements ShortcutView, ShortcutAdapter.OnShortcutClickListener {

    /**
     * Takes no arguments; all data comes from the presenter.
     */
    public static AddShortcutFragment newInstance() {
        return new AddShortcutFragment();
    }

    /**
     * These fields are filled by the binding class when ButterKnife.bind runs and set to null on
     * unbind.
     */
    @BindView(R.id.tool_bar)
    Toolbar toolbar;

    @BindView(R.id.tv_playlist)
    TextView tvPLayList;
    @BindView(R.id.rv_playlist)
    RecyclerView rvPlayList;

    @BindView(R.id.tv_album)
    TextView tvAlbum;
    @BindView(R.id.rv_album)
    RecyclerView rvAlbum;

    @BindView(R.id.tv_artist)
    TextView tvArtist;
    @BindView(R.id.rv_artist)
    RecyclerView rvArtist;

    @BindView(R.id.tv_folder)
    TextView tvFolder;
    @BindView(R.id.rv_folder)
    RecyclerView rvFolder;

    @BindView(R.id.tv_genre)
    TextView tvGenre;
    @BindView(R.id.rv_genre)
    RecyclerView rvGenre;

    @BindView(R.id.empty_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.contentView)
    ViewGroup contentView;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.ll_all_songs)
    ViewGroup containerAllSongs;

    /**
     * Holder for the bottom native ad shown from onResume.
     */
    @BindView(R.id.fr_bottom_native_ads)
    ViewGroup frBottomNativeAd;

    /**
     * Each adapter stays null until its category first arrives with data, and it is reset only when
     * the view is destroyed. updateEmptyState depends on this.
     */
    private ShortcutAdapter playlistAdapter, albumAdapter, artistAdapter, folderAdapter, genreAdapter;
    private ShortcutPresenter presenter;
    /**
     * Kept so onDestroyView can clear the view fields.
     */
    private Unbinder unbinder;

    @Override
    protected String getTrackingName() {
        return "shortcut";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_shortcut, container, false);
        // Must run before onViewCreated, whose setupListeners dereferences toolbar and
        // containerAllSongs.
        unbinder = ButterKnife.bind(this, view);
        getBaseActivity2().updateTheme(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FirebaseEvents.logExtraEvent("app_screen_view", "add_shortcut");
        setupListeners();
        // Attached before loading so the results reach this view; swapping these two calls would
        // break that.
        presenter.attachView(this);
        loadShortcuts();// Fetch shortcuts
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        presenter.detachView();
        // A recreated view has new RecyclerViews. With null adapters, the next load creates
        // adapters and sets them on those views instead of updating adapters tied to the old ones.
        playlistAdapter = albumAdapter = artistAdapter = folderAdapter = genreAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate and attached in onViewCreated. The view callbacks still
        // guard against unbound fields.
        presenter = new ShortcutPresenter(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bottom ad appears only when ads are allowed for this context and the remote flag is
        // on.
        if (AdsUtils.shouldShowAds(getContext()) && AdsRemoteConfig.getInstance().isDisabledFeatureTwo()) {
            AdsModule.getInstance().showBottomNativeAd(frBottomNativeAd);
        }
    }

    @Override
    public void hideLoadingProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoadingProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Display shortcuts
     *
     * @param shortcuts A map of shortcut types to their {@link Shortcutable} items
     */
    @Override
    public void showShortcuts(HashMap<ShortcutHelper.TYPE, List<Shortcutable>> shortcuts) {
        // Lists are updated first because updateEmptyState reads the adapters and the All Songs
        // row visibility set there.
        updateCategoryLists(shortcuts);
        updateEmptyState();
    }

    /**
     * Update empty state
     * if "all songs" is hidden and no category list has items => show empty
     */
    private void updateEmptyState() {
        // Skipped entirely while any view is unbound. Example: a first load with every list empty
        // and All Songs hidden leaves all adapters null, so the empty view is shown and its ad
        // loaded.
        if (contentView != null && emptyAdView != null && progressBar != null && containerAllSongs != null) {
            // Because adapters are not reset to null while the view lives, content stays visible
            // once any category has had data, even if later lists are all empty.
            if (containerAllSongs.getVisibility() != View.VISIBLE && albumAdapter == null && playlistAdapter == null && folderAdapter == null && genreAdapter == null && artistAdapter == null) {
                emptyAdView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);


                emptyAdView.showAd();
            } else {
                contentView.setVisibility(View.VISIBLE);
                emptyAdView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);


                emptyAdView.clearAd();
            }
        }
    }

    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Update the details category list views
     *
     * @param shortcuts A hashmap for categories and items map
     */
    private void updateCategoryLists(HashMap<ShortcutHelper.TYPE, List<Shortcutable>> shortcuts) {
        // An empty map or any unbound list leaves everything unchanged, including the All Songs
        // row.
        if (rvPlayList != null && rvAlbum != null && rvArtist != null && rvFolder != null && rvGenre != null && !shortcuts.isEmpty()) {
            // The All Songs row is updated only under MainActivity: hidden when that shortcut type
            // is reported enabled, shown otherwise.
            if (this.getBaseActivity2() instanceof MainActivity) {
                boolean isEnabledAllSongs = ((MainActivity) this.getBaseActivity2()).isShortcutTypeEnabled(ShortcutHelper.TYPE.E_ALL_SONG);
                containerAllSongs.setVisibility(isEnabledAllSongs ? View.GONE : View.VISIBLE);
            }
            Iterator<Map.Entry<ShortcutHelper.TYPE, List<Shortcutable>>> iterator = shortcuts.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<ShortcutHelper.TYPE, List<Shortcutable>> entry = iterator.next();
                // Codes map to categories: 1 album, 2 artist, 3 playlist, 4 genre, 5 folder; any
                // other code is ignored.
                int key = entry.getKey().getCode();
                List<Shortcutable> value = entry.getValue();
                // When UtilsLib.isEmptyList reports no data, the category's title and list are
                // hidden but its adapter and old items are kept.
                boolean hasData = !UtilsLib.isEmptyList(value);
                switch (key) {
                    case 1:
                        setViewVisible(rvAlbum, hasData);
                        setViewVisible(tvAlbum, hasData);
                        if (hasData) {
                            // The first data creates the adapter and attaches it with this
                            // fragment as click listener; later loads only swap the items.
                            if (albumAdapter == null) {
                                albumAdapter = new ShortcutAdapter(value);
                                albumAdapter.setOnShortcutClickListener(this);
                                rvAlbum.setAdapter(albumAdapter);
                            } else {
                                albumAdapter.replaceShortcuts(value);
                            }
                        }
                        break;
                    case 2:
                        setViewVisible(rvArtist, hasData);
                        setViewVisible(tvArtist, hasData);
                        if (hasData) {
                            if (artistAdapter == null) {
                                artistAdapter = new ShortcutAdapter(value);
                                artistAdapter.setOnShortcutClickListener(this);
                                rvArtist.setAdapter(artistAdapter);
                            } else {
                                artistAdapter.replaceShortcuts(value);
                            }
                        }
                        break;
                    case 3:
                        setViewVisible(rvPlayList, hasData);
                        setViewVisible(tvPLayList, hasData);
                        if (hasData) {
                            if (playlistAdapter == null) {
                                playlistAdapter = new ShortcutAdapter(value);
                                playlistAdapter.setOnShortcutClickListener(this);
                                rvPlayList.setAdapter(playlistAdapter);
                            } else {
                                playlistAdapter.replaceShortcuts(value);
                            }
                        }
                        break;
                    case 4:
                        setViewVisible(rvGenre, hasData);
                        setViewVisible(tvGenre, hasData);
                        if (hasData) {
                            if (genreAdapter == null) {
                                genreAdapter = new ShortcutAdapter(value);
                                genreAdapter.setOnShortcutClickListener(this);
                                rvGenre.setAdapter(genreAdapter);
                            } else {
                                genreAdapter.replaceShortcuts(value);
                            }
                        }
                        break;
                    case 5:
                        setViewVisible(rvFolder, hasData);
                        setViewVisible(tvFolder, hasData);
                        if (hasData) {
                            if (folderAdapter == null) {
                                folderAdapter = new ShortcutAdapter(value);
                                folderAdapter.setOnShortcutClickListener(this);
                                rvFolder.setAdapter(folderAdapter);
                            } else {
                                folderAdapter.replaceShortcuts(value);
                            }
                        }
                        break;
                }
            }
        }
    }


    private void addShortcut(Shortcutable shortcutable) {
        // Skipped when the fragment is detached, since ShortcutHelper is given the activity.
        if (getActivity() != null) {
            ShortcutHelper.getInstance().addShortcut(getActivity(), shortcutable);
        }
    }

    private void loadShortcuts() {
        presenter.loadShortcuts();
    }

    private void setupListeners() {
        // Listeners are set by hand here and need the views bound in onCreateView.
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        containerAllSongs.setOnClickListener(this::onAllSongsClicked);
    }

    private void onBackClicked(View v) {
        getBaseActivity2().onBackPressed();
        FirebaseEvents.logClickEvent(ShortcutEv.BACK);
    }

    private void onAllSongsClicked(View v) {
        FirebaseEvents.logClickEvent(ShortcutEv.ALL_SONG);
        FirebaseEvents.logExtraEvent("shortcut_func", "add_all_songs");
        // The All Songs shortcut carries the localized label.
        addShortcut(new AllSong(getString(R.string.all_songs)));
    }

    @Override
    public void onShortcutClicked(Shortcutable shortcutable) {
        // The type-specific add event is logged before the shortcut is requested.
        FirebaseEvents.logExtraEvent("shortcut_func", "add_" + shortcutable.getType().toString());

        addShortcut(shortcutable);

        // The event name is chosen by the item's concrete model class; the popup event is logged
        // after the shortcut request.
        String itemClickedEvt = null;
        if (shortcutable instanceof Album) {
            itemClickedEvt = "album_item_clicked";
        } else if (shortcutable instanceof Artist) {
            itemClickedEvt = "artist_item_clicked";
        } else if (shortcutable instanceof Folder) {
            itemClickedEvt = "folder_item_clicked";
        } else if (shortcutable instanceof Playlist) {
            itemClickedEvt = "playlist_item_clicked";
        } else if (shortcutable instanceof Genre) {
            itemClickedEvt = "genres_item_clicked";
        }
        FirebaseEvents.logPopupEvent(getTrackingName(), itemClickedEvt, "");
    }

}
