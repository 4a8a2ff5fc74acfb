/*
 * Shows one playlist's songs under a collapsing toolbar with a banner image. The playlist arrives
 * as a parcelable argument and is read in onCreateView; onViewCreated then runs setupContent,
 * which sets the title, embeds or reuses a SongsFragment, and picks the banner. Auto playlists get
 * the default banner at once. Other playlists are first reloaded with their avatar song on the io
 * scheduler, and the result replaces the field on the main thread before loadBanner runs. The
 * options menu offers search and share and logs each click.
 */
package com.obralix.music.ui.playlist.details;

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
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.firebase.events.screen_event.audio.AudioPlaylistDetailEv;
import com.obralix.music.helper.ContextMenuActions;
import com.obralix.music.helper.ContextMenuHelper;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.playlist.list.ItemPlaylistAdapter;
import com.obralix.music.ui.search.SearchType;
import com.obralix.music.ui.songs.SongsFragment;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import app.di.AppModule;

import app.playlist3.PlaylistDefaults;

import analytics.FirebaseEvents;

import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class PlaylistDetailsFragment_New extends BaseFragment {

  @BindView(R.id.toolbar_layout)
  CollapsingToolbarLayout toolbarLayout;
  @BindView(R.id.image_banner_app_detail)
  AppCompatImageView ivDetailBanner;
  @BindView(R.id.toolbar)
  Toolbar toolbar;

  private SongsFragment songsFragment;
  private Unbinder unbinder;
  private Playlist playlist;
  /**
   * Read from the arguments in onCreateView; it stays false when the playlist key is absent.
   */
  private boolean openedFromCreateDialog;

  public static PlaylistDetailsFragment_New newInstance(Playlist playlist) {
    return newInstanceWithFlag(playlist, false);
  }

  /**
   * Values go into the arguments Bundle rather than fields, so they survive when the system
   * recreates the fragment through its no-argument constructor.
   */
  public static PlaylistDetailsFragment_New newInstanceWithFlag(Playlist playlist, boolean openedFromCreateDialog) {
    Bundle args = new Bundle();
    args.putParcelable("EXTRA_PLAYLIST_OBJ", playlist);
    args.putBoolean("EXTRA_PLAYLIST_OPENED_FROM_CREATE_DIALOG", openedFromCreateDialog);
    PlaylistDetailsFragment_New fragment = new PlaylistDetailsFragment_New();
    fragment.setArguments(args);
    return fragment;
  }

  private void setupContent() {
    // A missing playlist, from absent arguments or key, leaves the screen instead of showing an
    // empty list.
    if (playlist == null) {
      getBaseActivity().onBackPressed();
      return;
    }

    toolbarLayout.setTitle(playlist.getShowedPlaylistName());
    // After recreation the child manager may already hold a restored SongsFragment in the
    // container; reusing it and adding only a new instance prevents two stacked lists.
    Fragment existing = getChildFragmentManager().findFragmentById(R.id.fragment_container);
    songsFragment = existing instanceof SongsFragment ? (SongsFragment) existing : SongsFragment.newInstance(playlist);
    songsFragment.setUserVisible(true);
    if (songsFragment != existing) FragmentUtils.add(getChildFragmentManager(), songsFragment, R.id.fragment_container, false, false);

    // Get Playlist bitmap
    if (PlaylistDefaults.isAutoPlaylist(playlist)) {
      loadBanner();
    } else {
      // Non-auto playlists must be reloaded first so the avatar song is filled in before
      // loadBanner picks a fallback image.
      loadPlaylist();
    }
  }

  public void loadPlaylist() {
    if (playlist != null && !PlaylistDefaults.isAutoPlaylist(playlist)) {
      // Only the id is captured, so the background work never reads the field that onSuccess
      // replaces.
      final long playlistId = playlist.getId();
      Single.<Playlist>create(emitter -> loadPlaylistWithAvatar(playlistId, emitter))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new SingleObserver<Playlist>() {

            @Override
            public void onSuccess(Playlist playlist) {
                // Replacing the field means later banner loads and share actions use the reloaded
                // playlist with its avatar song.
                PlaylistDetailsFragment_New.this.playlist = playlist;
                ItemPlaylistAdapter.PlaylistCache.refreshHolderPlaylist(playlist);
                loadBanner();
            }

            @Override
            public void onError(Throwable e) {
              DebugLog.loge(e);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
              // Registering the subscription in the inherited disposables lets the fragment cancel
              // the load; the emitter check in loadPlaylistWithAvatar then skips delivery.
              disposables.add(disposable);
            }
          });
    }
  }

  // Runs on the background scheduler
  private void loadPlaylistWithAvatar(long playlistId, SingleEmitter<Playlist> emitter) {
    // This database call runs on the io thread, so it must not touch views.
    Playlist playlistWithSongAvatar = AppModule.getInstance().getOrInitDaoHelper(getContext()).getPlaylistWithSongAvatar(playlistId);
    if (!emitter.isDisposed()) {
      emitter.onSuccess(playlistWithSongAvatar);
    }
  }

  private void loadBanner() {
    // The result can arrive after onDestroyView, where unbind has set ivDetailBanner to null; this
    // check skips the load in that case.
    if (playlist != null && ivDetailBanner != null) {
        if (PlaylistDefaults.isAutoPlaylist(playlist)) {
          ivDetailBanner.setImageResource(R.drawable.banner_detail_default);
          return;
        }
        /*if auto playlist, then don't try to get it's coverPath*/
        if (playlist.getCphoto()) {
          MusicUtils.loadCoverWithPreference(getContext(),
              MusicUtils.getPlaylistCoverPath(String.valueOf(playlist.getId())), R.drawable.banner_detail_default, ivDetailBanner);
        } else {
          /*if not have cover -> then get from the avatar song of the playlist*/
          Song songAvatar = playlist.getSongAvatar();
          if (songAvatar != null) {
            if (songAvatar.getCphoto()) {
              String songCoverPath = MusicUtils.getSongCoverPath(songAvatar.getCursorId(), songAvatar.getId(), songAvatar.getPhotoName());
                MusicUtils.loadCoverWithPreference(getContext(), songCoverPath, R.drawable.banner_detail_default, ivDetailBanner);
            } else {
              MusicUtils.loadLocalCover(getContext(), songAvatar.data, R.drawable.banner_detail_default, ivDetailBanner);
            }
          } else ivDetailBanner.setImageResource(R.drawable.banner_detail_default);
        }
    }
  }

    @Override
  protected String getTrackingName() {
    return "audio_playlists_detail";
  }

  @Override
  public void onScreenReady() {
    if (songsFragment != null) songsFragment.hideLoading();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing first drops items added by the activity or other fragments, so only the
    // detail-screen actions remain; the menu is also kept in the inherited field.
    menu.clear();
    this.menu = menu;
    inflater.inflate(R.menu.menu_detail_screen, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_playlist_detail_new, container, false);
    unbinder = ButterKnife.bind(this, view);
    if (getArguments() != null) {
      if (getArguments().containsKey("EXTRA_PLAYLIST_OBJ")) {
        playlist = getArguments().getParcelable("EXTRA_PLAYLIST_OBJ");
        openedFromCreateDialog = getArguments().getBoolean("EXTRA_PLAYLIST_OPENED_FROM_CREATE_DIALOG", false);
      }
    }
    // The toolbar becomes the support action bar, so the items inflated in onCreateOptionsMenu
    // appear on it.
    getBaseActivity().setSupportActionBar(toolbar);
    getBaseActivity().updateTheme(view);
    return view;
  }

  @Override
  public void onDestroyView() {
    // Unbinding nulls the bound views, which is what the null check in loadBanner relies on;
    // clearing the cached holder stops later refreshes from targeting this screen.
    if (unbinder != null) unbinder.unbind();
    ItemPlaylistAdapter.PlaylistCache.clearCurrentHolder();
    super.onDestroyView();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_search:
        openSearchFragment(SearchType.SONGS);
        FirebaseEvents.logClickEvent(AudioPlaylistDetailEv.SEARCH);
        return true;

      case R.id.action_share:
        // Share uses the current playlist field, which may already be the reloaded copy from
        // loadPlaylist.
        new ContextMenuHelper(getBaseActivity(), getTrackingName()).handleContextAction(playlist, ContextMenuActions.SHARE);
        FirebaseEvents.logClickEvent(AudioPlaylistDetailEv.SHARE);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

    @Override
    public void onResume() {
        super.onResume();
        // Loading is hidden both here and in onScreenReady, so the list does not stay behind a
        // spinner whichever happens first.
        if (songsFragment != null) songsFragment.hideLoading();
    }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    FirebaseEvents.logExtraEvent("app_screen_view", "playlist_detail");
    // setupContent needs the views bound in onCreateView, so it runs here and not earlier.
    setupContent();
    setHasOptionsMenu(true);
    toolbar.setNavigationOnClickListener(this::onBackClicked);
  }

  private void onBackClicked(View view) {
    getBaseActivity().onBackPressed();
    FirebaseEvents.logClickEvent(AudioPlaylistDetailEv.BACK);
  }
}
