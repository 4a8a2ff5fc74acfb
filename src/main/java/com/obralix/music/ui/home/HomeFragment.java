/*
 * Home tab screen: once its content view is created it binds views, attaches a playlist presenter
 * and builds a sectioned RecyclerView, then receives system playlists back through showPlaylists
 * and reorders them for the section adapter. The adapter calls back into this fragment through the
 * menu, widget and state listener methods, which play songs, open playlist details or other
 * screens, and log analytics events. Shuffle-all loads every song off the main thread with RxJava
 * and hands the result to the player. A banner ad is shown or removed in showEmpty2 depending on
 * tab visibility and activity state, and onDestroyView detaches the presenter and unbinds the
 * views.
 */
package com.obralix.music.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.firebase.events.screen_event.audio.AudioHomeEv;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.MainScreenBase;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.main.v2.MainActivity2;
import com.obralix.music.ui.player.ActivityPlayerNew;
import com.obralix.music.ui.playlist.details.PlaylistDetailsFragment_New;
import com.obralix.music.ui.settings.audio.scan.ScanFragment;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.PermissionHelper;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.playlist3.PlaylistDefaults;
import app.playlist3.PlaylistListHelper;
import app.playlist3.PlaylistPresenter;
import app.playlist3.PlaylistView;

import app.di.AppModule;
import app.dialog.DialogUtils;
import analytics.FirebaseEvents;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import homesection.FragmentStateListener;
import homesection.HomeMenuListener;
import homesection.HomePresenterImpl;
import homesection.HomeSectionAdapter;
import homesection.HomeWidgetListener;

public class HomeFragment extends MainScreenBase implements PlaylistView, FragmentStateListener, HomeMenuListener, HomeWidgetListener {

    /**
     * Recreated on every reloadContent and null until the content view exists; showPlaylists
     * ignores results while it is null.
     */
    private HomeSectionAdapter sectionAdapter;

    @BindView(R.id.rv_data_section)
    RecyclerView rvDataSection;

    @BindView(R.id.container_ad)
    ViewGroup adContainer;

    private PlaylistPresenter playlistPresenter;

    private Context appContext;
    private Unbinder unbinder;

    /**
     * Static accessor for the context captured in onCreate, used from inside the anonymous
     * observer in playAllSongs.
     */
    static Context contextOf(HomeFragment fragment) {
        return fragment.appContext;
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here and reused for the presenter, string lookups, toasts and navigation
        // for the rest of the fragment's life.
        appContext = getContext();
        // The presenter is created before any view exists; it is attached in onContentCreated and
        // detached in onDestroyView, so one presenter serves every view instance of this fragment.
        playlistPresenter = new HomePresenterImpl(appContext);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching stops this fragment from acting as the presenter's view until onContentCreated
        // attaches it again.
        if (playlistPresenter != null) playlistPresenter.detachView();
        if (unbinder != null) unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Re-evaluates the banner once the view exists; reloadContent and flushPendingAttach call
        // it again as visibility or content state changes.
        showEmpty2();
    }

    @Override
    public void showRemoveWidgetsDialog() {

        // Confirming turns the widgets section off in preferences and removes it from the adapter;
        // both answers log a popup event under the same popup name.
        DialogUtils.showMessageDialogRes(appContext, R.string.str_msg_remove_section_widgets_tab_home,
                this::onRemoveWidgetsConfirmed, this::onRemoveWidgetsCancelled);
    }

    private void onRemoveWidgetsConfirmed(MaterialDialog dialog, DialogAction which) {
        PreferenceHelper.setShowSectionWidgetsTabHome(getContext(), false);
        sectionAdapter.removeSectionWidgets();
        FirebaseEvents.logPopupEvent(getTrackingName(), "ok", "popup_remove_section_widgets");
    }

    private void onRemoveWidgetsCancelled(MaterialDialog dialog, DialogAction which) {
        FirebaseEvents.logPopupEvent(getTrackingName(), "cancel", "popup_remove_section_widgets");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_home;
    }

    @Override
    protected void onContentCreated(View rootView, Bundle savedInstanceState) {
        // Views must be bound before reloadContent, because setupRecyclerView uses rvDataSection.
        unbinder = ButterKnife.bind(this, rootView);
        if (playlistPresenter != null) playlistPresenter.attachView(this);
        reloadContent();
    }

    private void reloadContent() {
        // The adapter is built first so it exists when loadSystemPlaylistsAsync reports back
        // through showPlaylists; without it the results would be ignored.
        setupRecyclerView();
        if (playlistPresenter != null) {
            playlistPresenter.loadSystemPlaylistsAsync();
        }
        showEmpty2();
    }

    @Override
    public void onSongClicked(List<Song> songList, Song song, int position) {
        playSongFromList(song, position, songList);
        FirebaseEvents.logExtraEvent("tab_home", "item_song_clicked");
        FirebaseEvents.logPopupEvent(getTrackingName(), "item_clicked", "");
    }

    @Override
    public void flushPendingAttach(boolean isVisibleTab) {
        super.flushPendingAttach(isVisibleTab);
        showEmpty2();
    }

    @Override
    public void onPlaylistSelected(Playlist playlist) {
    }

    @Override
    public void onSelectionChanged(int count) {
        // Selection, menu, refresh and visibility callbacks are forwarded to PlaylistListHelper
        // with this fragment as the target.
        PlaylistListHelper.notifySelectionChanged(this, count);
    }

    @Override
    public void onPlaylistMenuClicked(View anchor, Playlist playlist, int pos) {
        PlaylistListHelper.notifyPlaylistMenuClicked(this, anchor, playlist, pos);
    }

    @Override
    protected String getTrackingName() {
        return "main_audio_home";
    }

    @Override
    public void showPlaylists(List<Playlist> playlists) {

        if (sectionAdapter != null) {
            // Keyed by displayed name, so a later playlist with the same name replaces an earlier
            // one in the map.
            Map<String, Playlist> map = new HashMap<>();
            for (Playlist playlist : playlists) {
                map.put(playlist.getShowedPlaylistName(), playlist);
            }
            // Only the five known system playlists are kept, in this fixed order, and any other
            // playlist is dropped; for example an input of [Recently added, Favorite, Custom]
            // becomes [Favorite, Recently added].
            ArrayList<Playlist> newList = new ArrayList<>();
            addPlaylistIfPresent(map, R.string.str_s_recently_played, newList);
            addPlaylistIfPresent(map, R.string.str_s_featured, newList);
            addPlaylistIfPresent(map, R.string.str_s_most_played, newList);
            addPlaylistIfPresent(map, R.string.str_tab_favorite_title, newList);
            addPlaylistIfPresent(map, R.string.str_s_recently_added, newList);

            sectionAdapter.setPlaylists(newList);
        }
    }

    private void addPlaylistIfPresent(Map<String, Playlist> map, int resId, List<Playlist> newList) {
        // The lookup compares against the localized resource string, so a playlist is found only
        // when getShowedPlaylistName returns exactly that text.
        Playlist playlist = map.get(appContext.getString(resId));
        if (playlist != null) {
            // The favorites playlist is matched by its tab title but renamed to the list label;
            // the rename changes the same object held in the input list.
            if (resId == R.string.str_tab_favorite_title) {
                playlist.setPlaylistName(appContext.getString(R.string.str_lbl_favorite_list));
            }

            newList.add(playlist);
        }

    }

    @Override
    public void onPlaylistMoreClicked(Playlist playlist) {
        // Featured playlists open the activity's default page instead of a detail screen.
        if (PlaylistDefaults.isFeatured(playlist)) {
            ((MainActivity2) getBaseActivity2()).openDefaultPage();
            FirebaseEvents.logExtraEvent("tab_home", "more_featured_playlist_clicked");

        } else {
            // Other playlists open a detail fragment only when the host is an AbsMainActivity;
            // otherwise nothing opens and nothing is logged.
            if (getBaseActivity2() instanceof AbsMainActivity) {
                ((AbsMainActivity) getBaseActivity2()).addDetailFragment(PlaylistDetailsFragment_New.newInstance(playlist));
                AudioHomeEv event = null;
                String value = null;
                // The first matching type decides the analytics event, so a playlist that is both
                // recently played and a favorite is logged as recently played; a playlist matching
                // none logs nothing.
                if (PlaylistDefaults.isRecentlyPlayed(playlist)) {
                    event = AudioHomeEv.MAIN_HOME_RECENTLY_PLAYED_MORE;
                    value = "more_recent_played_playlist_clicked";
                } else if (PlaylistDefaults.isRecentlyAdded(playlist)) {
                    event = AudioHomeEv.MAIN_HOME_RECENTLY_ADDED_MORE;
                    value = "more_recent_added_playlist_clicked";
                } else if (PlaylistDefaults.isMostPlayed(playlist)) {
                    event = AudioHomeEv.MAIN_HOME_MOST_PLAY_MORE;
                    value = "more_most_play_playlist_clicked";
                } else if (playlist.getFavorite()) {
                    event = AudioHomeEv.MAIN_HOME_FAVORITE_MORE;
                    value = "more_favorite_playlist_clicked";
                }
                if (value != null) {
                    FirebaseEvents.logExtraEvent("tab_home", value);
                }
                if (event != null) {
                    FirebaseEvents.logClickEvent(event);
                }
            }
        }
    }

    public void playAllSongs(final Context context) {

        // loadSongs runs on the io scheduler and the result is delivered on the main thread, where
        // playback and toasts are started.
        Single.<List<Song>>create(emitter -> loadSongs(context, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<Song>>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Held with the fragment's other subscriptions in the base class's
                        // disposables.
                        disposables.add(disposable);
                    }

                    @Override
                    public void onSuccess(List<Song> result) {
                        if (context != null) {
                            // An empty library shows a toast instead of starting playback.
                            if (result.isEmpty()) {
                                UtilsLib.showToast(context, R.string.str_s_no_song_to_play, Toast.LENGTH_LONG);
                            } else {
                                // Shuffle playback starts over the whole list, then the player
                                // screen opens using the context captured in onCreate.
                                MusicPlayer.playSongsInShuffleMode(context, result, true);
                                FragmentNavigator.openPlayer(contextOf(HomeFragment.this));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure from the song query is logged and reported with a generic
                        // error message.
                        DebugLog.loge(e);
                        if (context != null) {
                            UtilsLib.showToast(context, context.getString(R.string.msg_error_common), Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    @Override
    public void onShuffleAllClicked() {
        // Without storage permission a toast is shown and nothing is loaded or logged.
        if (!hasStoragePermission()) return;
        playAllSongs(appContext);
        FirebaseEvents.logExtraEvent("tab_home", "btn_shuffle_all_clicked");
    }

    @Override
    public void onContinuePlayClicked() {
        // Unlike shuffle-all, the click is logged before the permission check, so it is counted
        // even when permission is missing.
        FirebaseEvents.logExtraEvent("tab_home", "btn_continue_play_clicked");

        if (!hasStoragePermission()) return;
        // openPlayerIfNotPlaying is passed as the callback, and the returned subscription is kept
        // in disposables.
        disposables.add(MusicUtils.checkNoSongsThenPlay(this::openPlayerIfNotPlaying));
    }

    private void openPlayerIfNotPlaying() {
        // When music is already playing nothing opens.
        if (!MusicPlayer.isPlaying()) {
            ActivityPlayerNew.start(appContext);
        }
    }

    private boolean hasStoragePermission() {
        if (PermissionHelper.hasStoragePermission()) return true;

        ToastUtils.showShort(R.string.str_lbl_permission_storage_denied);
        return false;
    }

    @Override
    public void onRefresh() {
        PlaylistListHelper.notifyRefresh(this);
    }

    @Override
    public void onUtilitiesClicked() {
        ((AbsMainActivity) getBaseActivity2()).resetPagerToCurrent();
        FirebaseEvents.logExtraEvent("tab_home", "btn_utilities_clicked");
    }

    @Override
    public void showEmpty2() {
        // Banner handling runs only once isEmpty3 reports the base class's contentLoaded flag and
        // ads are allowed for this context.
        if (isEmpty3()) {
            if (AdsUtils.shouldShowAds(getContext())) {
                // The banner is shown only while the tab is visible and the activity is started
                if (!userVisible || getActivity() == null || !getActivity().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    // adContainer is null before views are bound and after unbinding, so removal
                    // is skipped then.
                    if (adContainer != null) {
                        AdsModule.getInstance().removeBanner(adContainer);
                        adContainer.removeAllViews();
                    }
                } else {
                    // Passes whether tab index 0 is currently selected in MainActivity2.
                    boolean isCurrentHome = ((MainActivity2) getActivity()).isCurrentTab(0);
                    AdsModule.getInstance().showBanner(adContainer, isCurrentHome);
                }
            }
        }
    }

    @Override
    public boolean isEmpty3() {
        return contentLoaded;
    }

    @Override
    public void onScanMusicClicked() {
        FragmentNavigator.addFragment(getBaseActivity2(), ScanFragment.newInstance(), android.R.id.content, false, true);
        FirebaseEvents.logExtraEvent("tab_home", "btn_scan_music_clicked");
    }

    @Override
    public void onVisibilityChanged(boolean visibile) {
        PlaylistListHelper.notifyVisibilityChanged(this, visibile);
    }

    private void setupRecyclerView() {
        // A new adapter replaces any previous one on each reload, with this fragment as its menu,
        // widget and state listener.
        sectionAdapter = new HomeSectionAdapter(getContext());
        sectionAdapter.setMenuListener(this)
                .setWidgetListener(this)
                .setStateListener(this);
        rvDataSection.setLayoutManager(new LinearLayoutManager(appContext));
        rvDataSection.setAdapter(sectionAdapter);
        // With nested scrolling off, the list does not take part in nested scrolling with its
        // parent.
        rvDataSection.setNestedScrollingEnabled(false);
    }

    /**
     * Runs on the io thread and emits the whole song list sorted by the saved sort field and
     * direction; an exception thrown here reaches onError through Single.create.
     */
    private static void loadSongs(Context baseContext, SingleEmitter<List<Song>> emitter) {
        emitter.onSuccess(AppModule.getInstance().getOrInitDaoHelper(baseContext).getSongList(
                PreferenceHelper.getSongSortBy(baseContext),
                PreferenceHelper.getSongSortAscending(baseContext)
        ));
    }
}
