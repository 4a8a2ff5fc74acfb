/*
 * Shows the audiobook tracks as a list that can be reordered by dragging and switched into a
 * multi-choice mode for acting on several tracks at once. The presenter is created in onCreate and
 * attached in onContentCreated, which then builds the adapter and asks for the first load. Results
 * come back through showAudioBooks, which refills the shared song and audiobook lists in place and
 * refreshes the adapter. Multi-choice state lives in two places: the visibility of the action bar
 * and the adapter's select mode. Selection itself is read back from each song's checkbox flag.
 */
package com.obralix.music.ui.audiobook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.helper.SongPopupMenu;
import com.obralix.music.helper.SortMenuPopup;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.AudioBookListFragment;
import com.obralix.music.ui.playlist.addsong.AddAudioBookActivity;
import com.obralix.music.utils.MusicUtils;

import app.di.AppModule;
import app.songlist.ItemMoveCallback;
import app.songlist.SongActionHelper;
import audiobook.AudioBookListPresenter;
import audiobook.AudioBookListView;

import java.util.ArrayList;
import java.util.List;

public class BookFragment extends AudioBookListFragment implements AudioBookListView
{

    @BindView(R.id.rv_pl_detail)
    RecyclerView rvPlDetail;
    @BindView(R.id.swipe_refresh_pl_detail)
    SwipeRefreshLayout swipeRefreshPlDetail;
    @BindView(R.id.tv_pl_detail_title)
    TextView tvPlDetailTitle;
    @BindView(R.id.tv_no_data)
    TextView tvPlDetailNoSong;

    @BindView(R.id.ib_pl_detail_more)
    ImageView ivPlMore;
    @BindView(R.id.ib_pl_detail_add)
    ImageView ivPlDetailAdd;

    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptyPlDetail;
    @BindView(R.id.ll_banner_bottom)
    RelativeLayout llBannerBottom;
    @BindView(R.id.iv_guide)
    ImageView tvGuide;
    @BindView(R.id.iv_more_option)
    View idMoreOption;
    @BindView(R.id.iv_add_option)
    View idAddOption;
    @BindView(R.id.iv_del_option)
    ImageView ivDelOption;
    @BindView(R.id.tv_number_checked)
    TextView tvCheckedNumber;
    @BindView(R.id.iv_multi_choice)
    View btnMultiChoice;
    @BindView(R.id.ll_multichoice_act)
    View ll_multichoice_act;
    @BindView(R.id.cb_check_all)
    CheckBox cb_check_all;

    private Context context;
    private AudioBookListPresenter presenter;
    private Unbinder unbinder;
    private GreenDAOHelper daoHelper;
    private SortMenuPopup sortHelper;

    private MaterialDialog materialDialog;
    private SongPopupMenu songMenu;

    /**
     * Refilled in place by showAudioBooks instead of being reassigned, so the list object handed
     * to the adapter in setupAdapter is the one that gets updated.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private List<AudioBook> audioBooks = new ArrayList<>();
    private long playlistId;

    /**
     * Passes the whole list, in its current order, to the presenter to be saved.
     */
    @Override
    public void onSelectionChanged()
    {
        presenter.saveSongOrder(songs);
    }

    /**
     * Keeps list order and returns an empty list when nothing is flagged. For example, with five
     * songs where the second and fourth are flagged, it returns those two in that order.
     */
    private List<Song> getCheckedSongs()
    {
        List<Song> checkedSongs = new ArrayList<>();
        for (Song song : songs)
        {
            if (song.isCheckBoxSelected)
                checkedSongs.add(song);
        }
        return checkedSongs;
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
     * The queue is the full displayed list, started at the tapped position, not just the tapped
     * song.
     */
    @Override
    public void onItemClick(Song song, int pos)
    {
        MusicPlayer.playSongsNow(context, songs, pos, true);
    }

    private void loadSongs()
    {
        presenter.loadAudioBooks();
    }

    private void showEmptyView(boolean isPlayListNoSong)
    {
        tvPlDetailNoSong.setVisibility(isPlayListNoSong ? View.VISIBLE : View.GONE);
        llAdsContainerEmptyPlDetail.setVisibility(isPlayListNoSong ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the bottom banner so the multi-choice bar can take its place. The rest runs only once
     * the inherited adapter exists, so an early call changes nothing but the banner.
     */
    private void enterMultiChoice()
    {
        if (llBannerBottom.isShown())
            llBannerBottom.setVisibility(View.GONE);

        if (adapter != null)
        {
            adapter.setSelectMode(true);
            ll_multichoice_act.setVisibility(View.VISIBLE);
            ivDelOption.setImageResource(R.drawable._ic_more_sub);

            // The box is reset before the listener is attached, so the reset itself cannot trigger
            // clearSelection on the adapter.
            cb_check_all.setChecked(false);
            cb_check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                        adapter.selectAll();
                    else
                        adapter.clearSelection();
                }
            });
        }

    }

    /**
     * Uses the action bar's on-screen visibility as the record of whether multi-choice mode is
     * active.
     */
    @OnClick(R.id.iv_multi_choice)
    void btnMultiChoiceClicked()
    {
        if (ll_multichoice_act.isShown())
        {
            hideMultiChoice();
        }
        else
        {
            enterMultiChoice();
        }
    }

    @Override
    public void onItemMoreClick(View view, Song song, int pos)
    {
        if (songMenu == null)
        {
            songMenu = new SongPopupMenu(context, getChildFragmentManager());
        }
        songMenu.showMenu(view, song, pos, songs);
    }

    @OnClick(R.id.fake_click)
    void fakeClick()
    {
        //Do not thing
    }

    @OnClick(R.id.iv_guide)
    void onShowGuideDialog()
    {
        AudioBookGuideDialog guideDialog = new AudioBookGuideDialog(getContext());
        guideDialog.show();
    }

    /**
     * Does nothing when no song is flagged. The add option view is passed along, and the dialog
     * field may still be null because nothing in this class assigns it.
     */
    @OnClick(R.id.btn_add_song)
    void addSelectedSongs()
    {
        List<Song> checkedSongs = getCheckedSongs();
        if (checkedSongs.size() > 0)
        {
            MusicUtils.showAddToPlaylistMenu(context, checkedSongs, idAddOption, materialDialog, true);
        }
    }

    @OnClick(R.id.btn_del)
    void deleteSelectedSongs()
    {
        List<Song> checkedSongs = getCheckedSongs();
        if (checkedSongs.size() > 0)
        {
            MusicUtils.showRemoveFromAudioBooksDialog(context, checkedSongs);
        }
    }

    @OnClick(R.id.btn_more)
    void moreSelectedSongs()
    {
        List<Song> checkedSongs = getCheckedSongs();
        if (checkedSongs.size() > 0)
        {
            MusicUtils.showSongMenu(context, this, checkedSongs, idMoreOption, materialDialog, false);
        }
    }

    /**
     * Plays only the flagged songs, starting from the first of them in list order.
     */
    @OnClick(R.id.btn_play)
    void playSelectedSongs()
    {
        List<Song> checkedSongs = getCheckedSongs();
        if (checkedSongs.size() > 0)
        {
            MusicPlayer.playSongsNow(context, checkedSongs, 0, true);
        }
    }

    /**
     * Besides the close button, this runs from the toggle and from onRefreshRequested, so it must
     * be harmless when multi-choice is already off.
     */
    @OnClick(R.id.btn_close_multi_choice)
    void hideMultiChoice()
    {
        if (!llBannerBottom.isShown())
            llBannerBottom.setVisibility(View.VISIBLE);
        if (adapter != null)
        {
            adapter.setSelectMode(false);
            // The listener is removed before unchecking, so clearing the box does not call
            // clearSelection while select mode is being turned off.
            cb_check_all.setOnCheckedChangeListener(null);
            cb_check_all.setChecked(false);
        }
        ll_multichoice_act.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_sort_list)
    void sortListSong(View view)
    {
        sortHelper.showSortMenu(view, "AUDIO_BOOK");
    }

    /**
     * Stops any pull-to-refresh spinner, replaces both lists' contents, and then sets dragging,
     * multi-choice and empty state from the new data.
     */
    @Override
    public void showAudioBooks(List<Song> songList, List<AudioBook> audioBookList)
    {
        if (swipeRefreshPlDetail.isRefreshing())
        {
            swipeRefreshPlDetail.setRefreshing(false);
        }
        songs.clear();
        songs.addAll(songList);

        // check allow drag and drop
        SongSort sortOrder = PreferenceHelper.getAudiobookSortBy(context);
        // Dragging is enabled only when the saved audiobook sort type equals the manual type. Any
        // other sort keeps rows fixed, because the order comes from the sort.
        boolean isManualSort = sortOrder.getType() == SongSort.MANUAL.getType();

        audioBooks.clear();
        audioBooks.addAll(audioBookList);

        adapter.setDraggable(isManualSort);
        // Leaves multi-choice mode before the adapter redraws, so an open selection bar does not
        // stay over the replaced list.
        onRefreshRequested();
        adapter.notifyDataSetChanged();

        if (songs.isEmpty())
        {
            showEmptyView(true);
        }
        else
        {
            showEmptyView(false);
        }
    }

    /**
     * Reports whether the multi-choice bar is on screen, not playback state.
     */
    @Override
    public boolean isPlaying()
    {
        return ll_multichoice_act.isShown();
    }

    /**
     * The presenter must exist before onContentCreated attaches this view to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getContext();
        presenter = new AudioBookListPresenter(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Releases the ButterKnife bindings and detaches from the presenter, so later presenter
     * results do not reach views from a destroyed layout.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (unbinder != null)
        {
            unbinder.unbind();
        }
        presenter.detachView();
    }

    @Override
    protected void refreshAdapter()
    {
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.fragment_audiobooks;
    }

    /**
     * Views are bound before the presenter is attached and before initViews starts a load.
     * Otherwise showAudioBooks could run against unbound fields such as the swipe layout.
     */
    @Override
    public void onContentCreated(View rootView, Bundle savedInstanceState)
    {
        unbinder = ButterKnife.bind(this, rootView);
        presenter.attachView(this);
        sortHelper = new SortMenuPopup(context);
        daoHelper = AppModule.getInstance().getDaoHelper();
        initViews(rootView, savedInstanceState);
    }

    /**
     * Wires drag support: the callback wraps the adapter, the adapter gets the touch helper to
     * start drags, and the helper is attached to the list. The first load is requested only after
     * the adapter is set on the list.
     */
    public void setupAdapter()
    {
        adapter = new AudioBookAdapter(context, songs, audioBooks, this, getTrackingName());
        adapter.setLastUpdateTime(playlistId);
        ItemMoveCallback callback = new ItemMoveCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);

        adapter.setItemTouchHelper(itemTouchHelper);
        rvPlDetail.setLayoutManager(new LinearLayoutManager(context));
        rvPlDetail.setAdapter(adapter);
        itemTouchHelper.attachToRecyclerView(rvPlDetail);
        presenter.loadAudioBooks();

        // A pull-to-refresh reloads through the presenter, and the spinner is cleared again in
        // showAudioBooks.
        swipeRefreshPlDetail.setOnRefreshListener(() -> loadSongs());
    }

    /**
     * Calls the parent's onViewCreated from here, because view setup happens in onContentCreated.
     */
    public void initViews(View rootView, Bundle savedInstanceState)
    {
        super.onViewCreated(rootView, savedInstanceState);

        setupAdapter();
    }

    /**
     * Shows the raw count, for example 3 becomes "3".
     */
    @Override
    public void onSelectionCountChanged(int selectCount)
    {
        tvCheckedNumber.setText(selectCount + "");
    }

    @Override
    public void onScreenReady()
    {
        super.onScreenReady();
        try
        {
            if (songs.isEmpty())
            {
                getUserVisibleHint();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Used here to place the banner in the bottom container rather than to show a progress
     * indicator.
     */
    @Override
    public void showLoading()
    {
        AdsModule.getInstance().showBanner(llBannerBottom);
    }

    @Override
    public void flushPendingAttach(boolean isRestore)
    {
        super.flushPendingAttach(isRestore);
        showLoading();
    }

    /**
     * The null check makes this a no-op when called before the views are bound or after they are
     * released.
     */
    @Override
    public void onRefreshRequested()
    {
        if (ll_multichoice_act != null && ll_multichoice_act.isShown())
        {
            hideMultiChoice();
        }
    }

    @Override
    public boolean isActive()
    {
        return contentLoaded;
    }

    /**
     * Opens the add screen, passing the integer 1 under the "AUDIOBOOKS_ID" extra key.
     */
    @OnClick(R.id.ib_pl_detail_add)
    void onAddSongToPlaylist()
    {
        Intent intent = new Intent(context, AddAudioBookActivity.class);
        intent.putExtra("AUDIOBOOKS_ID", 1);
        context.startActivity(intent);
    }

    @OnClick(R.id.ib_pl_detail_back)
    void onBack()
    {
        getBaseActivity2().onBackPressed();
    }
}
