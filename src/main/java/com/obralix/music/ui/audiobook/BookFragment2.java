/*
 * Shows the audiobook list as a sectioned, index-scrollable list with an optional ad header, plus
 * a count label and top actions that are hidden while the list is empty. The presenter is created
 * in onCreate, attached in onContentCreated, and asked to reload from setupRecyclerView and from
 * pull-to-refresh. Results arrive in showAudioBooks, which pushes the data into the adapter and
 * recomputes header, index bar, count, empty ad and action visibility. The inherited
 * ignoreVisibility flag stays false until the first result arrives, which keeps the empty ad
 * hidden before any data is known. Resume hooks refresh or release the adapter's view holders.
 */
package com.obralix.music.ui.audiobook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;
import com.obralix.music.firebase.events.screen_event.audio.AudioBookEv;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.audiobook.adapter.AudioBookAdapter2;
import com.obralix.music.ui.audiobook.managebook.ManageBookActivity;
import com.obralix.music.ui.base.AudioBookListFragment;
import com.obralix.music.ui.base.PlaybackActivity;
import com.obralix.music.ui.base.SectionedListAdapter;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;
import com.obralix.music.ui.playlist.addsong.AddAudioBookActivity;
import com.obralix.music.ui.playlist.addsong.AddSongType;
import com.obralix.music.ui.search.SearchType;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import app.songlist.SongActionHelper;
import app.songlist.SongMenuHelper;
import audiobook.AudioBookPresenter;
import audiobook.AudioBookView;

import java.util.List;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

public class BookFragment2 extends AudioBookListFragment implements AudioBookView
{
    @BindView(R.id.rv_pl_detail)
    IndexFastScrollRecyclerView rvSongs;
    @BindView(R.id.swipe_refresh_pl_detail)
    SwipeRefreshLayout swipeRefreshPlDetail;
    @BindView(R.id.tv_total_items)
    TextView tvCheckedNumber;
    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;
    @BindView(R.id.iv_search)
    View iv_search;
    @BindView(R.id.iv_sort)
    View iv_sort;
    @BindView(R.id.iv_more_menu)
    View iv_manage;

    private Unbinder unbinder;
    private Context context;
    private AudioBookPresenter presenter;
    private AudioBookAdapter2 adapter2;
    private SongMenuHelper optionsDialog;
    /**
     * Caches the current visibility of the three top actions, so setActionsVisible can skip
     * unchanged states. It is reset to true whenever new views are bound, so the cache matches the
     * fresh layout.
     */
    boolean actionsVisible = true;

    /**
     * Builds the fragment with an empty arguments bundle.
     */
    public static BookFragment2 newInstance()
    {
        Bundle bundle = new Bundle();
        BookFragment2 bookFragment = new BookFragment2();
        bookFragment.setArguments(bundle);
        return bookFragment;
    }

    @Override
    protected String getTrackingName()
    {
        return "main_audio_books";
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.fragment_audiobooks_new;
    }

    @Override
    public void onContentCreated(View rootView, Bundle savedInstanceState)
    {
        unbinder = ButterKnife.bind(this, rootView);
        presenter.attachView(this);
        actionsVisible = true;
        initViews(rootView, savedInstanceState);
    }

    @Override
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public void onSelectionCountChanged(int selectCount)
    {
    }

    /**
     * Saves the order held by the adapter, since this fragment keeps no list of its own.
     */
    @Override
    public void onSelectionChanged()
    {
        presenter.saveSongOrder(adapter2.getSongs());
    }

    @Override
    public void onCheckedChanged2(boolean isChecked)
    {
        SongActionHelper.setAllSelected(this, isChecked);
    }

    @Override
    public void onItemLongClick(Song song, int pos)
    {
        SongActionHelper.onSongAction(this, song, pos);
    }

    /**
     * When the tapped song is already the current one, matched by cursorId, it opens the player
     * and resumes only if playback is paused. Any other song restarts the queue from it.
     */
    @Override
    public void onItemClick(Song song, int pos)
    {

        Song currentSong = MusicPlayer.getCurrentSong();
        if (currentSong.cursorId == song.cursorId)
        {
            FragmentNavigator.openPlayer(context);
            if (!MusicPlayer.isPlayingAudio())
            {
                MusicPlayer.play();
            }
        }
        else
        {
            // The start index is looked up in the adapter's song list. For example, a tapped song
            // at position 2 of that list starts the queue at index 2 of the same list.
            MusicPlayer.playSongsNow(context, adapter2.getSongs(), adapter2.getSongs().indexOf(song), true);
            if (PreferenceHelper.isOpenPlayerWhenClick(context))
            {
                FragmentNavigator.openPlayer(context);
            }
            FirebaseEvents.logPopupEvent(getTrackingName(), "item_clicked", "");
        }
    }

    /**
     * One helper is created lazily with sort mode 6 and then shared by the item menu and the sort
     * button, so both use the same instance.
     */
    @Override
    public void onItemMoreClick(View view, Song song, int pos)
    {
        if (optionsDialog == null)
        {
            optionsDialog = new SongMenuHelper(getBaseActivity2(), disposables, getTrackingName());
            optionsDialog.setSortMode(6);
        }
        optionsDialog.showFullSongMenu(song);
        FirebaseEvents.logPopupEvent(getTrackingName(), "item_more", "");
    }

    @OnClick(R.id.iv_sort)
    void sortListPlayList()
    {
        if (optionsDialog == null)
        {
            optionsDialog = new SongMenuHelper(getBaseActivity2(), disposables, getTrackingName());
            optionsDialog.setSortMode(6);
        }
        optionsDialog.showSortDialog();
        FirebaseEvents.logClickEvent(AudioBookEv.MAIN_BOOKS_SORT);
    }

    @OnClick(R.id.iv_search)
    void onSearch()
    {
        openSearchFragment(SearchType.AUDIO_BOOKS);
        FirebaseEvents.logClickEvent(AudioBookEv.MAIN_BOOKS_SEARCH);
    }

    @OnClick(R.id.iv_more_menu)
    void onPlaylistMoreMenu()
    {
        startActivity(new Intent(getContext(), ManageBookActivity.class));
        FirebaseEvents.logClickEvent(AudioBookEv.MAIN_BOOKS_SELECTION);
    }

    @OnClick(R.id.iv_add)
    void onCreatePlaylist()
    {
        AddAudioBookActivity.start(context, null, AddSongType.AUDIO_BOOK);
        FirebaseEvents.logClickEvent(AudioBookEv.MAIN_BOOKS_ADD);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getContext();
        presenter = new AudioBookPresenter(context);
    }

    /**
     * Scrolling is stopped before the views are unbound. The adapter's current holder is released,
     * and this fragment is removed from a PlaybackActivity's listeners so it gets no callbacks
     * after its view is gone.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (rvSongs != null)
        {
            rvSongs.stopScroll();
        }
        if (unbinder != null)
        {
            unbinder.unbind();
        }
        presenter.detachView();
        if (adapter2 != null)
        {
            adapter2.releaseCurrentHolder();
        }
        if (getActivity() != null && getActivity() instanceof PlaybackActivity)
        {
            ((PlaybackActivity) getActivity()).removeListener(this);
        }
    }

    /**
     * Refreshes only the adapter's current holder instead of redrawing every row.
     */
    @Override
    protected void refreshAdapter()
    {
        if (adapter2 != null)
        {
            adapter2.refreshCurrentHolder();
        }
    }

    /**
     * The adapter is set on the list and attached to it before the reload is requested. The index
     * bar is configured last, on the fully set-up list.
     */
    public void setupRecyclerView()
    {
        rvSongs.setIgnorePaddingIndexBar(true);
        adapter2 = new AudioBookAdapter2(this, false);
        adapter2.setFooterListener(this);
        rvSongs.setLayoutManager(new WrapContentLinearLayoutManager(context));
        rvSongs.setAdapter(adapter2);
        adapter2.attachToRecyclerView(rvSongs);

        presenter.reloadAudioBooks();
        swipeRefreshPlDetail.setOnRefreshListener(() -> loadSongs());
        setupIndexBar(rvSongs);
    }

    /**
     * Clearing ignoreVisibility here means setEmptyAdVisible does nothing until showAudioBooks
     * delivers the first result.
     */
    public void initViews(View rootView, Bundle savedInstanceState)
    {
        super.onViewCreated(rootView, savedInstanceState);
        ignoreVisibility = false;
        setupRecyclerView();
    }

    @Override
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public void showAudioBooks(List<Song> songList, List<AudioBook> audioBookList)
    {
        // The header is turned on only when the remote flag is set and the list has at least one
        // song, so an empty list never gets a header.
        boolean hasAds = AdsRemoteConfig.getInstance().isDisabledFeatureTwo()
                && !UtilsLib.isEmptyList(songList);
        adapter2.setHeaderEnabled(hasAds);
        if (swipeRefreshPlDetail.isRefreshing())
        {
            swipeRefreshPlDetail.setRefreshing(false);
        }
        // From here on, empty-ad visibility follows the list contents.
        ignoreVisibility = true;
        adapter2.updateData(songList, audioBookList);

        boolean isNameSortOption = MusicUtils.isNameSortOption(PreferenceHelper.getAudiobookSortBy(context));
        // The alphabet index bar appears only for sort options that MusicUtils classes as name
        // sorts.
        rvSongs.setShowIndexBar(isNameSortOption);

        int size = songList.size();
        // For example, with 4 songs the label reads "4" followed by a space and the
        // audio_book_count string.
        tvCheckedNumber.setText(String.format("%d %s", songList.size(), getString(R.string.audio_book_count)));

        // An empty result shows the empty ad and hides sort, search and manage. Any songs reverse
        // both.
        setEmptyAdVisible(size < 1);
        setActionsVisible(size > 0);
    }

    /**
     * Returns early when the requested state matches the cache, so repeated results with the same
     * emptiness do not touch the views.
     */
    private void setActionsVisible(boolean actionsVisible)
    {
        if (actionsVisible == this.actionsVisible)
            return;
        this.actionsVisible = actionsVisible;
        if (actionsVisible)
        {
            iv_sort.setVisibility(View.VISIBLE);
            iv_search.setVisibility(View.VISIBLE);
            iv_manage.setVisibility(View.VISIBLE);
        }
        else
        {
            iv_sort.setVisibility(View.GONE);
            iv_search.setVisibility(View.GONE);
            iv_manage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScreenReady()
    {
        super.onScreenReady();
        showLoading();
    }

    /**
     * Acts only after content has loaded. The empty ad is requested only while the list is empty
     * and the fragment is visible to the user, and is otherwise hidden.
     */
    @Override
    public void showLoading()
    {
        if (isActive())
            setEmptyAdVisible(isListEmpty() && userVisible);
    }

    /**
     * After a restore, a possible header is dropped before the empty-ad state is recomputed.
     */
    @Override
    public void flushPendingAttach(boolean isRestore)
    {
        super.flushPendingAttach(isRestore);
        if (isRestore)
            updateAdsIfVisible();
        showLoading();
    }

    /**
     * Removes the adapter's header only when content is loaded, the fragment is visible, ads are
     * allowed and the same remote flag that enables the header is set.
     */
    private void updateAdsIfVisible()
    {
        if (isActive() && userVisible && AdsUtils.shouldShowAds(context))
        {
            if (AdsRemoteConfig.Companion.getInstance().isDisabledFeatureTwo())
            {
                SectionedListAdapter sectionedAdapter = adapter2;
                if (sectionedAdapter != null)
                {
                    sectionedAdapter.removeHeader();
                }
            }
        }
    }

    @Override
    public boolean isActive()
    {
        return contentLoaded;
    }

    /**
     * On resume, the current holder is refreshed and all holders are paused, but only when the
     * adapter already shows items.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        showLoading();
        if (adapter2 != null)
        {
            refreshAdapterItems();
        }
    }

    /**
     * Releases holders instead of refreshing them, under the same non-empty guard.
     */
    @Override
    public void onResume2()
    {
        releaseAdapterItems();
    }

    private void refreshAdapterItems()
    {
        if (rvSongs != null && adapter2 != null && adapter2.getDisplayedItems().size() > 0)
        {
            adapter2.refreshCurrentHolder();
            adapter2.pauseAllHolders();
        }
    }

    private void releaseAdapterItems()
    {
        if (rvSongs != null && adapter2 != null && adapter2.getDisplayedItems().size() > 0)
        {
            adapter2.releaseHolders();
        }
    }

    /**
     * Returns early when the view is unbound or before the first result. When the list is empty,
     * the view is shown but the ad loads only while the user can see the fragment. When it is not
     * empty, the view is hidden and its ad is cleared.
     */
    private void setEmptyAdVisible(boolean isListEmpty)
    {
        if (emptyAdView == null)
            return;
        if (ignoreVisibility)
        {
            if (isListEmpty)
            {
                emptyAdView.setVisibility(View.VISIBLE);
                if (userVisible)
                {
                    emptyAdView.showAd();
                }
            }
            else
            {
                emptyAdView.setVisibility(View.GONE);
                emptyAdView.clearAd();
            }
        }
    }

    /**
     * Returns false when there is no adapter, so showLoading hides the empty ad rather than
     * showing it before setup.
     */
    private boolean isListEmpty()
    {
        return adapter2 != null && adapter2.getItemCount() == 0;
    }

    /**
     * The null check keeps the spinner calls harmless after views are unbound.
     */
    @Override
    public void hideLoadingProgress()
    {
        if (swipeRefreshPlDetail != null)
        {
            swipeRefreshPlDetail.setRefreshing(false);
        }
    }

    @Override
    public void showLoadingProgress()
    {
        if (swipeRefreshPlDetail != null)
        {
            swipeRefreshPlDetail.setRefreshing(true);
        }
    }

    /**
     * Uses the same reload call as the first load, so a refresh goes through the same
     * showAudioBooks path.
     */
    private void loadSongs()
    {
        presenter.reloadAudioBooks();
    }
}
