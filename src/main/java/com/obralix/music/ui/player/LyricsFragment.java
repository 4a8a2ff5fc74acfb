/*
 * Shows the lyrics of the song that is playing inside the player screen and switches the view
 * between loading, lyric text, not-found, no-connection and search-form states. onResume,
 * onPlayingMetaChanged, tag-edit events and visibility changes all lead into loadLyricsIfChanged.
 * That method uses lastSongId to skip reloads of the same song, cancels pending work, and then
 * starts a background read of the lyric from the song file. The result comes back on the main
 * thread through showLyricText and setLyricText, which also drive the ad containers and the player
 * activity's lyric-check toggle. The flags isDialogShowing, currentDialog and pendingShowSearch
 * decide when the manual search dialog may appear.
 */
package com.obralix.music.ui.player;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import base.BaseFragment2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Lyric;
import com.obralix.music.data.models.MusicPlayerOpenMode;
import com.obralix.music.data.models.PlayerTheme;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.screen_event.audio.AudioPlayerLyricEv;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.PlaybackActivity;
import com.obralix.music.ui.tageditor.EditLyricDialog;
import com.obralix.music.ui.tageditor.SongUpdateListener;
import com.obralix.music.ui.tageditor.WebSearchLyricActivity_2;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.bottommenu.ui.CommonBottomMenuDialog;
import com.utility.DebugLog;

import app.di.AppModule;

import app.events.EventEnvelope;

import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Objects;
import java.util.Queue;

import lyrics.LyricLine;
import lyrics.LyricRequestUtils;
import lyrics.LyricResult;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Network callbacks arrive through the NetworkUtils status listener, which is registered in
 * onViewCreated and removed in onDestroyView.
 */
public class LyricsFragment extends BaseFragment2
        implements NetworkUtils.OnNetworkStatusChangedListener, SongUpdateListener {

	@BindView(R.id.ll_loading) ViewGroup containerLoading;
	@BindView(R.id.fr_lyrics_ad_container) ViewGroup frLyricsAdsContainer;
	@BindView(R.id.fr_empty_ads) ViewGroup frEmptyAds;
	@BindView(R.id.bt_lyric_edit_top) View btLyricEditTop;
	@BindView(R.id.fr_player_controls) FrameLayout frPlayerControls;
	/**
	 * Holds the pager visibility. The lyric ad container and the empty ad are shown only while
	 * this is true, and it also gates the deferred search dialog.
	 */
	private boolean isInForeground = false;
	/**
	 * Set when the search dialog could not be shown yet. loadLyrics and showPendingSearchIfNeeded
	 * clear it.
	 */
	private boolean pendingShowSearch = false;
	private LyricStylePopupView lyricStylePopup;
	private Context context;
	@BindView(R.id.bt_change_text_size) ImageView iv_size_setting;
	@BindView(R.id.tv_lyrics_detail) TextView tvLyricsDetail;
	@BindView(R.id.tv_lyric_not_found) TextView tvLyricNotFound;
	@BindView(R.id.ll_lyrics_not_found_buttons) ViewGroup llLyricsNotFoundButtons;
	@BindView(R.id.tv_song_title) TextView tvSongTile;
	@BindView(R.id.tv_song_artist) TextView tvSongArtist;
	@BindView(R.id.sv_lyrics) NestedScrollView sv_lyrics;
	@BindView(R.id.bt_lyric_edit) View btLyricEdit;
	@BindView(R.id.layout_no_connection) View layoutNoConnection;
	@BindView(R.id.rl_search_lyric_online) ViewGroup containerSearchOnline;

	@BindView(R.id.ll_lyrics_search) ViewGroup lyricsSearchForm;
	@BindView(R.id.lyrics_search_btns) ViewGroup lyricsSearchBtn;
	@BindView(R.id.ll_header) ViewGroup llHeader;
	private CommonBottomMenuDialog bottomMenuDialog;
	private MaterialDialog editLyricDialog;
	/**
	 * Non-null while a search dialog created here is alive. showLyricSearchDialog only builds a
	 * dialog when this is null, so at most one exists at a time.
	 */
	private Dialog currentDialog;
	/**
	 * True while some dialog covers the lyrics. It is set by hideNotFoundButtons and
	 * DIALOG_SHOWING events and cleared on dismiss. canShowLyrics and updateEmptyAds read it.
	 */
	private boolean isDialogShowing = false;
	/**
	 * Becomes true once a fetch result was shown for the current song. setVisibleToUser reloads
	 * only after a result has arrived.
	 */
	private boolean lyricsLoaded;
	private Unbinder unbinder;
	/**
	 * Written on the bus's background thread in onMessageEvent and read on the UI thread. It tells
	 * a lyric-tag edit apart from a general tag edit.
	 */
	private boolean lyricsTagEdited;
	/**
	 * The in-flight file read. loadLyrics disposes the previous read before starting a new one.
	 */
	private Disposable lyricsDisposable;
	/**
	 * True from the start of loadLyrics until its result or error arrives. While set, it keeps the
	 * empty ad from showing.
	 */
	private boolean isFetchingLyrics = false;
	/**
	 * Runs the delayed player-control attach. onDestroyView removes all its callbacks so the
	 * attach cannot run after the views are unbound.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private boolean hasOnlineSearch;
	private List<LyricLine> lyricLines;
	/**
	 * Text currently shown, or "" when there is none. It is passed to web searches as the existing
	 * lyric and cleared whenever a new song starts loading.
	 */
	private String lyricText = "";
	/**
	 * Cursor id of the song whose lyrics are displayed, or -1 after setSongInfo.
	 * isCurrentSongShown compares it with the playing song.
	 */
	private int currentCursorId;
	private PlayingPlayerView playingPlayerView;

	/**
	 * Opens the search dialog only when forced or when remote config allows it. It is skipped for
	 * the EMPTY_SONG instance (a reference check) and while another search dialog exists.
	 */
	private void showLyricSearchDialog(Song song, boolean force) {
		if (force || AdsRemoteConfig.getInstance().isShowDialogSearchLyrics()) {
			if (song == Song.EMPTY_SONG) return;
			if (currentDialog == null) {
				// Marks a dialog as showing and hides the not-found buttons and empty ad before
				// the dialog is built.
				hideNotFoundButtons();
				currentDialog = LyricDialogs.createSearchDialog(
						getBaseActivity(),
						song.getTitle(),
						song.getArtistName(),
						new LyricDialogs.LyricSearchListener() {
							@Override
							public void onSearch(String title, String artist) {
								WebSearchLyricActivity_2.startSearch(
										getContext(),
										song,
										getString(R.string.str_search_for_lyrics),
										title,
										artist,
										lyricText
								);
							}

							@Override
							public void onDismiss() {
								isDialogShowing = false;
								// The not-found state is restored only if the view still exists,
								// no lyric text is shown, the same song is still playing and the
								// search form is hidden. A song change during the dialog therefore
								// leaves the newer song's state alone.
								if (getView() != null
										&& tvLyricsDetail.getText().toString().isEmpty()
										&& song.equals(MusicPlayer.getCurrentSong())
										&& lyricsSearchForm.getVisibility() != View.VISIBLE) {
									showLyricNotFound();
								}
								// Clearing the reference lets the next call create a new dialog.
								currentDialog = null;
							}
						}
				);

			}
		}
	}

	/**
	 * Statuses 1 and 2 mean no lyrics were found; showLyricNotFound passes 2. Any other status
	 * hides the bottom edit and online-search buttons unless the not-found message is visible. For
	 * example, status 0 with tvLyricNotFound visible changes nothing.
	 */
	private void updateEditButtonsVisibility(int status) {
		// Toggle buttons
		if (btLyricEdit == null || containerSearchOnline == null) return;

		if (status == 1 || status == 2) {
			if (btLyricEditTop != null) btLyricEditTop.setVisibility(View.GONE);
			// Bottom buttons appear only while the no-connection layout is hidden. The
			// online-search button also needs the remote-config flag.
			if (isNoConnectionHidden()) {
				if (btLyricEdit != null) btLyricEdit.setVisibility(View.VISIBLE);
				if (hasOnlineSearch) containerSearchOnline.setVisibility(View.VISIBLE);
			}
		} else if (tvLyricNotFound != null && tvLyricNotFound.getVisibility() != View.VISIBLE) {
			btLyricEdit.setVisibility(View.GONE);
			containerSearchOnline.setVisibility(View.GONE);
		}
	}

	/**
	 * The form and its button row are always shown or hidden together.
	 */
	private void setSearchFormVisible(boolean visible) {
		if (lyricsSearchForm != null) {
			lyricsSearchForm.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		if (lyricsSearchBtn != null) {
			lyricsSearchBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Brings back the lyric text view. The not-found buttons are kept when the not-found message
	 * is visible.
	 */
	private void hideNoConnectionLayout() {
		if (layoutNoConnection != null) {
			layoutNoConnection.setVisibility(View.GONE);
			if (tvLyricNotFound.getVisibility() != View.VISIBLE) {
				llLyricsNotFoundButtons.setVisibility(View.GONE);
			}
			tvLyricsDetail.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * setLyricText("") shows the not-found message and hides loading. setSearchFormState(false)
	 * then hides the lyric-check toggle and switches ads to the empty-ad layout.
	 */
	private void showLyricNotFound() {
		setLyricText("");
		updateEditButtonsVisibility(2);
		setSearchFormState(false);
		setSearchFormVisible(false);

		// When a dialog is showing and the focus mode is not FOCUS_LYRICS_1, this stops here so
		// the buttons do not appear behind the dialog.
		if (!canShowLyrics()) return;
		if (btLyricEditTop != null) btLyricEditTop.setVisibility(View.GONE);
		if (llLyricsNotFoundButtons != null && isNoConnectionHidden()) {
			llLyricsNotFoundButtons.setVisibility(View.VISIBLE);
		}
	}

	private void showLyricsDetailLayout() {
		if (btLyricEditTop != null) btLyricEditTop.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets currentCursorId to -1, so isCurrentSongShown reports false until showLyricText
	 * records the new song. It does nothing when the title view is unbound or the song is null.
	 */
	private void setSongInfo(Song song) {
		if (tvSongTile != null && song != null) {
			currentCursorId = -1;
			tvSongTile.setText(song.getTitle());
			tvSongArtist.setText(song.getArtistName());
		}
	}

	/**
	 * Replaces every lyric state with the no-connection layout and keeps only the top edit button.
	 * It also turns off the lyric ad container and the player activity's lyric check.
	 */
	private void showNoConnection() {
		layoutNoConnection.setVisibility(View.VISIBLE);
		btLyricEditTop.setVisibility(View.VISIBLE);
		tvLyricsDetail.setVisibility(View.GONE);
		tvLyricNotFound.setVisibility(View.GONE);
		llLyricsNotFoundButtons.setVisibility(View.GONE);
		setSearchFormVisible(false);

		hideLoading();
		updateLyricsAds(false);

		if (getActivity() instanceof ActivityPlayerNew) {
			((ActivityPlayerNew) getActivity()).setLyricCheckVisible(false);
		}
	}

	/**
	 * Builds the control bar and registers it with a PlaybackActivity host for playback callbacks
	 * before adding it to the container. It is skipped when the container is unbound.
	 */
	private void attachPlayerControls() {
		if (frPlayerControls != null) {
			playingPlayerView = new PlayingPlayerView(context, getScreenName());
			if (getBaseActivity() instanceof PlaybackActivity) {
				((PlaybackActivity) getBaseActivity()).addListener(playingPlayerView);
			}
			frPlayerControls.addView(playingPlayerView);
		}
	}

	@Override
	protected String getScreenName() {
		return "audio_player_lyrics";
	}

	/**
	 * In FOCUS_LYRICS_1 mode, lyric UI may show even over a dialog. In other modes it shows only
	 * when no dialog is up.
	 */
	private boolean canShowLyrics() {
		return AdsRemoteConfig.getInstance().getFocusLyricsMode() == MusicPlayerOpenMode.FOCUS_LYRICS_1 || !isDialogShowing;
	}

	/**
	 * Besides stopping the line requests and the file read, this drops queued and pending web
	 * results. Save and overlay clicks can then no longer act on a previous song's result.
	 */
	private void cancelLyricTasks() {
		LyricRequestUtils.cancelRequests(lyricLines);
		disposeLyricsRequest();
		lyricResultQueue = null;
		pendingLyricResult = null;
	}

	/**
	 * Nulls the reference after disposing an active read.
	 */
	private void disposeLyricsRequest() {
		if (lyricsDisposable != null && !lyricsDisposable.isDisposed()) {
			lyricsDisposable.dispose();
			lyricsDisposable = null;
		}
	}

	/**
	 * Text size is read from preferences in sp, along with the saved color.
	 */
	public void applyLyricTextStyle() {
		if (tvLyricsDetail != null) {
			tvLyricsDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, PreferenceHelper.getLyricTextSize(context));
			tvLyricsDetail.setTextColor(PreferenceHelper.getLyricTextColor(context));
		}
	}

	/**
	 * Does nothing when ads are off for this user. Online shows the lyric ad container and removes
	 * the empty ad; offline does the reverse.
	 */
	private void updateAdsForConnection(boolean isOnline) {
		if (!AdsUtils.shouldShowAds(getContext())) return;

		updateEmptyAds(!isOnline);
		updateLyricsAds(isOnline);
	}

	/**
	 * Only dismisses the dialogs; clearDialogState also drops the references.
	 */
	private void dismissDialogs() {
		if (bottomMenuDialog != null) bottomMenuDialog.dismiss();
		if (currentDialog != null) currentDialog.dismiss();
	}

	/**
	 * Opens the web search for the current song's title, artist and current lyric text. When
	 * remote config disables the feature, the search dialog is forced instead.
	 */
	private void searchLyricsOnWeb() {
		if (!AdsRemoteConfig.getInstance().isDisabledFeature()) {
			Song song = MusicPlayer.getCurrentSong();
			WebSearchLyricActivity_2.startSearch(
					getContext(),
					song,
					getString(R.string.str_search_for_lyrics),
					song.title,
					song.artistName,
					lyricText
			);
		} else {
			showLyricSearchDialog(MusicPlayer.getCurrentSong(), true);
		}
	}

	private void clearDialogState() {
		dismissDialogs();
		bottomMenuDialog = null;
		currentDialog = null;
	}

	/**
	 * Sets isDialogShowing before any dialog appears, so updateEmptyAds(false) removes the empty
	 * ad.
	 */
	private void hideNotFoundButtons() {
		isDialogShowing = true;
		if (llLyricsNotFoundButtons != null) {
			llLyricsNotFoundButtons.setVisibility(View.GONE);
		}
		updateEmptyAds(false);
	}

	/**
	 * Check if a dialog is showing.
	 */
	private boolean isAnyDialogShowing() {
		// Without a host activity, no dialog is reported.
		if (getBaseActivity() == null) return false;
		// A search dialog owned here decides by its own showing state. Otherwise the activity's
		// fragment manager is searched for the bottom-menu or common dialog fragment by tag.
		if (currentDialog != null) return currentDialog.isShowing();

		Fragment dialogFragment = FragmentUtils.findFragment(
				getBaseActivity().getSupportFragmentManager(),
				"CommonBottomMenuDialog"
		);
		if (dialogFragment == null) {
			dialogFragment = FragmentUtils.findFragment(
					getBaseActivity().getSupportFragmentManager(),
					"CommonDialogFragment"
			);
		}
		return dialogFragment != null;
	}

	/**
	 * Returns false when the layout is unbound.
	 */
	private boolean isNoConnectionHidden() {
		return layoutNoConnection != null && layoutNoConnection.getVisibility() != View.VISIBLE;
	}

	/**
	 * Id of the last song whose load started, or -1 for none. onViewStateRestored resets it so the
	 * next refresh reloads.
	 */
	private long lastSongId = -1;

	/**
	 * The arguments bundle is empty; no state is passed in.
	 */
	public static LyricsFragment newInstance() {
		Bundle args = new Bundle();
		LyricsFragment fragment = new LyricsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached for preference reads, string lookups and listener removal in onDestroyView.
		context = getContext();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Binds the views, clears any stale dialog flag, and registers on the bus only once, since
		// registering twice throws. It then notifies a player-activity host.
		View rootView = inflater.inflate(R.layout.fragment_lyrics, container, false);
		unbinder = ButterKnife.bind(this, rootView);

		isDialogShowing = false;
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
		if (getBaseActivity() instanceof ActivityPlayerNew) {
			((ActivityPlayerNew) getBaseActivity()).onQueueShown();
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Teardown first stops scrolling, pending Rx work and delayed callbacks, then detaches
		// this fragment and its controls from the host. After that it unregisters the bus, cancels
		// lyric tasks and unbinds the views.
		if (sv_lyrics != null) sv_lyrics.stopNestedScroll();
		if (disposables != null) disposables.clear();
		mainHandler.removeCallbacksAndMessages(null);
		if (getBaseActivity() instanceof ActivityPlayerNew) {
			((ActivityPlayerNew) context).removeListener(this);
			((ActivityPlayerNew) context).removeListener(playingPlayerView);
			((ActivityPlayerNew) getBaseActivity()).onSongShown();
			((ActivityPlayerNew) getBaseActivity()).isPlayerVisible = false;
			((ActivityPlayerNew) getBaseActivity()).onLyricsShown();
		}
		EventBus.getDefault().unregister(this);
		cancelLyricTasks();
		// ButterKnife's unbind nulls the bound fields, which is why many methods here check views
		// for null.
		if (unbinder != null) unbinder.unbind();
		frEmptyAds = null;
		frLyricsAdsContainer = null;
		// Detaching the callback stops later style changes from touching the unbound text view.
		if (lyricStylePopup != null) lyricStylePopup.setAfterStyleChange(null);
		NetworkUtils.unregisterNetworkStatusChangedListener(this);
		super.onDestroyView();
	}

	@OnClick({R.id.bt_lyric_edit, R.id.bt_lyric_edit_top})
	void onEditLyrics(View view) {
		try {
			Song song = MusicPlayer.getCurrentSong();
			// An id of -1 means there is no real song to edit.
			if (song == null || song.getId() == -1) return;

			if (song.getId().equals(editSongId)) {
				editLyricDialog = EditLyricDialog.show2(getBaseActivity(), editSongId, this);
				setEditDialogDismissListener();
			} else {
				disposables.add(
						Single.<Song>create(emitter -> {
									Song audioSong = AppModule.getInstance()
											.getDaoHelper()
											.getSong(song.getId());
									emitter.onSuccess(audioSong);
								})
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(
										songFull -> {
											// The DAO returns EMPTY_SONG when no record exists,
											// and no dialog is opened in that case.
											if (!songFull.equals(Song.EMPTY_SONG)) {
												editSongId = songFull.getId();
												editLyricDialog = EditLyricDialog.show2(getBaseActivity(), songFull.getId(), this);
												setEditDialogDismissListener();
											}
										},
										throwable -> {
										}
								)
				);
			}

			// The top button logs an edit event; the bottom button logs an add-local-lyrics event.
			if (view.getId() == R.id.bt_lyric_edit_top) {
				FirebaseEvents.logClickEvent(AudioPlayerLyricEv.PLAYER_LYRICS_EDIT);
			} else {
				FirebaseEvents.logClickEvent(AudioPlayerLyricEv.PLAYER_LYRICS_ADD_LOCAL_LYRICS);
			}

		} catch (Exception ex) {
			DebugLog.loge(ex.getLocalizedMessage());
		}
	}

	@OnClick(R.id.layout_no_connection)
	void onButtonReconnectingClicked() {
		Song song = MusicPlayer.getCurrentSong();
		if (song != Song.EMPTY_SONG) {
			reconnectLyrics(song);
		}
		FirebaseEvents.logPopupEvent(getScreenName(), "reconnecting", "");
	}

	private void reconnectLyrics(Song song) {
	}

	/**
	 * Runs on the io scheduler. The emit is skipped when the request was disposed in the meantime.
	 */
	private static void fetchLyricFromFile(Song song, SingleEmitter<String> out) {
		String lyric = MusicUtils.getLyricForSong(song);
		if (!out.isDisposed()) {
			out.onSuccess(lyric);
		}
	}

	private void onLyricFetched(Song song, String lyric) {
		isFetchingLyrics = false;
		showLyricText(song, lyric);
	}

	/**
	 * A failed read is shown like an empty lyric, which leads to the not-found state.
	 */
	private void onLyricFetchFailed(Song song, Throwable throwable) {
		isFetchingLyrics = false;
		showLyricText(song, "");
	}

	/**
	 * Cancels the previous read and any deferred search, marks a fetch as running, and delivers
	 * the outcome on the main thread.
	 */
	private void loadLyrics(Song song) {
		disposeLyricsRequest();
		pendingShowSearch = false;
		isFetchingLyrics = true;
		lyricsDisposable = Single.<String>create(emitter -> fetchLyricFromFile(song, emitter))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(lyric -> onLyricFetched(song, lyric), throwable -> onLyricFetchFailed(song, throwable));
	}

	/**
	 * Dialog-state events arrive on the main thread and only toggle isDialogShowing.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(Event event) {
		if (event == Event.DIALOG_SHOWING) {
			isDialogShowing = true;
		} else if (event == Event.DIALOG_DISMISS) {
			isDialogShowing = false;
		}
	}

	/**
	 * Runs on a bus background thread. It records which kind of edit happened, then moves to the
	 * UI thread.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onMessageEvent(EventEnvelope eventEnvelope) {
		Event event = eventEnvelope.getEvent();
		if (event == Event.EDIT_TAG_SUCCESS || event == Event.EDIT_LYRICS_TAG_SUCCESS) {
			lyricsTagEdited = event == Event.EDIT_LYRICS_TAG_SUCCESS;
			ThreadUtils.runOnUiThread(this::refreshAfterLyricsEdit);
		}
	}

	/**
	 * A lyric-tag edit forces a reload of the same song with alwaysLoad set to true. Other tag
	 * edits go through refreshLyrics, which reloads only on a song change.
	 */
	private void refreshAfterLyricsEdit() {
		if (isDetached()) return;

		if (lyricsTagEdited) {
			Song song = MusicPlayer.getCurrentSong();
			if (song == Song.EMPTY_SONG) return;

			// Open dialogs are closed only when the playing song differs from the last loaded one.
			if (!Objects.equals(lastSongId, song.getId())) {
				dismissDialogs();
			}
			setSongInfo(song);
			loadLyricsIfChanged(song, true);
		} else {
			refreshLyrics();
		}
	}

	@Override
	public void onSongSelected(Song newsSong) {
		searchLyricsOnWeb();
	}

	@Override
	public void onDismiss2() {
		if (editLyricDialog != null && editLyricDialog.isShowing()) {
			editLyricDialog.dismiss();
		}
		onLyricsHidden();
	}

	@Override
	public void onPlayingMetaChanged() {
		if (!NetworkUtils.isConnected()) {
			hideLoading();
		}
		lyricsTagEdited = false;
		updateEditButtonsVisibility(0);
		Song song = MusicPlayer.getCurrentSong();
		if (song.getId() != lastSongId) {
			setSearchFormState(false);
		}
		setSongInfo(song);
		loadLyricsForSong(song);
		if (sv_lyrics != null && isAdded()) {
			// 33 is View.FOCUS_UP
			sv_lyrics.fullScroll(View.FOCUS_UP);
		}
	}

	@Override
	public void onResume() {
		// Each resume reloads only if the song changed and reapplies the saved text style.
		super.onResume();
		refreshLyrics();
	}

	/**
	 * Callback from the style popup with a color and a size in sp.
	 */
	private void applyLyricStyle(int textColor, int textSizeSp) {
		tvLyricsDetail.setTextColor(textColor);
		tvLyricsDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
	}

	private void refreshLyrics() {
		Song song = MusicPlayer.getCurrentSong();
		if (!Objects.equals(lastSongId, song.getId())) {
			dismissDialogs();
		}
		setSongInfo(song);
		loadLyricsForSong(song);
		applyLyricTextStyle();
	}

	/**
	 * Loads without forcing, so a repeat call for the same song does nothing.
	 */
	private void loadLyricsForSong(Song song) {
		loadLyricsIfChanged(song, false);
	}

	/**
	 * For example, with lastSongId 12 and song 12 playing, a call with alwaysLoad false returns
	 * early, while a lyric-tag edit passes true and reloads song 12. A null song or id returns
	 * immediately.
	 */
	private void loadLyricsIfChanged(Song song, boolean alwaysLoad) {
		if (song == null || song.getId() == null) return;
		if (lastSongId == song.getId() && !alwaysLoad) return;

		// The loader is shown only when online; offline, the loader stays hidden.
		if (!isLoadingShown() && NetworkUtils.isConnected()) {
			showLoading();
		}
		// Cleared so a web search cannot carry the previous song's lyric.
		lyricText = "";
		lastSongId = song.getId();
		cancelLyricTasks();
		clearDialogState();

		// The fetch only starts while the lyric view is bound. Both ad areas are hidden until a
		// result arrives.
		if (tvLyricsDetail != null) {
			lyricsLoaded = false;
			tvLyricsDetail.setVisibility(View.GONE);
			setSearchFormVisible(false);

			updateLyricsAds(false);
			updateEmptyAds(false);
			loadLyrics(song);
		}
	}

	/**
	 * The listener is attached only to a dialog that is already showing.
	 */
	private void setEditDialogDismissListener() {
		if (editLyricDialog != null && editLyricDialog.isShowing()) {
			editLyricDialog.setOnDismissListener(this::onEditDialogDismissed);
		}
	}

	private void onEditDialogDismissed(DialogInterface dialog) {
		isDialogShowing = false;
	}

	/**
	 * Results for a detached fragment, or for a song that is no longer playing, are dropped. For
	 * example, song A's read finishing after a switch to B is ignored.
	 */
	private void showLyricText(Song song, String lyricText) {
		if (!isAdded()) return;
		if (!song.equals(MusicPlayer.getCurrentSong())) return;

		try {
			lyricsLoaded = true;
			// Whitespace-only lyrics count as not found.
			if (TextUtils.isEmpty(lyricText.trim())) {
				showLyricNotFound();
			} else {
				currentCursorId = song.cursorId;
				showLyricsDetailLayout();
				updateEditButtonsVisibility(0);

				if (tvLyricsDetail != null) {
					setLyricText(lyricText.trim());
				}
			}
		} catch (Exception err) {
			DebugLog.loge(err);
		}
	}

	public void onLyricsHidden() {
	}

	/**
	 * Stores the text and shows either the lyric or, when empty, the not-found message. The
	 * not-found message appears only when the no-connection layout is hidden. Loading is always
	 * hidden, and the search-form state is set to whether text is present.
	 */
	private void setLyricText(String lyric) {
		lyricText = lyric == null ? "" : lyric;
		if (tvLyricsDetail == null) return;
		tvLyricsDetail.setText(lyric);
		// The top edit button is revealed even for empty text; showLyricNotFound hides it again
		// after this call.
		showLyricsDetailLayout();

		boolean empty = TextUtils.isEmpty(lyric.trim());
		if (empty) {
			tvLyricsDetail.setVisibility(View.GONE);
			if (isNoConnectionHidden()) {
				tvLyricNotFound.setVisibility(View.VISIBLE);
			}
		} else {
			tvLyricsDetail.setVisibility(View.VISIBLE);
			tvLyricNotFound.setVisibility(View.GONE);
			tvLyricsDetail.setText(lyric);
			hideNoConnectionLayout();
		}

		hideLoading();
		setSearchFormState(!empty);
	}

	/**
	 * Apply the header's top margin for the given player theme
	 */
	private void applyThemeMargin(PlayerTheme playerTheme) {
		// THEME_3 pushes the header down by the toolbar height; every other theme uses a zero top
		// margin.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llHeader.getLayoutParams();
		if (playerTheme == PlayerTheme.THEME_3) {
			params.topMargin = MusicUtils.getToolbarHeight(getActivity());
		} else {
			params.topMargin = 0;
		}
		llHeader.setLayoutParams(params);
	}

	/**
	 * Shows the container only when online and in the foreground. Otherwise it removes the child
	 * views and hides it. It does nothing once the activity is destroyed.
	 */
	private void updateLyricsAds(boolean isOnline) {
		if (frLyricsAdsContainer != null && getContext() != null && getActivity() != null &&
				!getActivity().isDestroyed()) {

			boolean shouldShow = isOnline && isInForeground;


			if (shouldShow) {
				frLyricsAdsContainer.setVisibility(View.VISIBLE);
			} else {
				frLyricsAdsContainer.removeAllViews();
				frLyricsAdsContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The empty ad needs ads enabled, no fetch running, pager visibility, permission from
	 * canShowLyrics and no no-connection layout. If those hold but a dialog is showing, the
	 * current state is left unchanged.
	 */
	private void updateEmptyAds(boolean isShow) {
		if (frEmptyAds != null && getContext() != null && getActivity() != null &&
				!getActivity().isDestroyed()) {

			boolean shouldShow = isShow && AdsUtils.shouldShowAds(getContext()) && !isFetchingLyrics && isInForeground && canShowLyrics() && isNoConnectionHidden();


			if (shouldShow) {
				if (!isDialogShowing) {
					AdsModule.getInstance().showEmptyAds(frEmptyAds);
				}
			} else {
				AdsModule.getInstance().removeEmptyAds(frEmptyAds);
				frEmptyAds.setVisibility(View.GONE);
				frEmptyAds.removeAllViews();
			}
		}
	}

	/**
	 * Records pager visibility, shows any deferred search dialog, and re-evaluates which ad area
	 * to show.
	 */
	public void onPagerVisibilityChanged(boolean isVisible) {
		isInForeground = isVisible;

		if (isVisible && tvLyricsDetail != null && tvLyricsDetail.getVisibility() == View.VISIBLE) {
			String lyricText = tvLyricsDetail.getText().toString();
			// The not-found placeholder string does not count as lyric text.
			if (!TextUtils.isEmpty(lyricText) && !TextUtils.equals(context.getString(R.string.lyric_not_found), lyricText)) {
				onLyricsHidden();
			}
		}
		if (pendingShowSearch) showPendingSearch();
		updateAdsVisibility();
	}

	/**
	 * Hides every result view so only the loader remains.
	 */
	@Override
	public void showLoading() {
		if (containerLoading != null) {
			containerLoading.setVisibility(View.VISIBLE);
		}
		if (tvLyricsDetail != null) {
			tvLyricsDetail.setVisibility(View.GONE);
		}
		if (llLyricsNotFoundButtons != null) {
			llLyricsNotFoundButtons.setVisibility(View.GONE);
		}

		if (tvLyricNotFound != null) tvLyricNotFound.setVisibility(View.GONE);
		if (btLyricEditTop != null) btLyricEditTop.setVisibility(View.GONE);
	}

	@Override
	public void hideLoading() {
		if (containerLoading != null) {
			containerLoading.setVisibility(View.GONE);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The header margin depends on the saved player theme.
		applyThemeMargin(PreferenceHelper.getPlayerTheme(getContext()));
		currentCursorId = -1;
		hasOnlineSearch = AdsRemoteConfig.getInstance().isShowSearchOnlineButton();

		// The controls are attached 500 ms later, through mainHandler so onDestroyView can cancel
		// the attach.
		mainHandler.postDelayed(this::attachPlayerControls, 500L);

		view.findViewById(R.id.tv_search_lyric_manual).setSelected(true);
		view.findViewById(R.id.tv_edit_lyric).setSelected(true);

		updateEditButtonsVisibility(0);
		registerListeners();
		NetworkUtils.registerNetworkStatusChangedListener(this);
	}

	@Override
	public void onConnected(NetworkUtils.NetworkType networkType) {
	}

	@Override
	public void onDisconnected() {
		if (containerLoading.getVisibility() == View.VISIBLE) {
			LyricRequestUtils.cancelRequests(lyricLines);
			showNoConnection();
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Forces the next refresh to reload the lyrics into the recreated views.
		lastSongId = -1;
	}

	@Override
	public void unregisterListeners() {
	}

	@Override
	public View getCustomView() {
		return null;
	}

	@OnClick(R.id.rl_search_lyric_online)
	void onSearchLyricsOnWebsite(View view) {
		searchLyricsOnWeb();
		FirebaseEvents.logClickEvent(AudioPlayerLyricEv.PLAYER_LYRICS_SEARCH_ONLINE);
	}

	/**
	 * Shows the dialog now when visible, resumed and no dialog is up. It does nothing when visible
	 * and resumed, or when visible and the top activity is not the player. In every other case it
	 * defers by setting the flag.
	 */
	public void showPendingSearch() {
		if (isInForeground && !isDialogShowing && isResumed() && !isAnyDialogShowing()) {
			pendingShowSearch = false;
			showLyricSearchDialog(MusicPlayer.getCurrentSong(), false);
		} else if (isInForeground && (isResumed() || !(ActivityUtils.getTopActivity() instanceof ActivityPlayerNew))) {
			//ignore
		} else {
			pendingShowSearch = true;
		}
	}

	public void showPendingSearchIfNeeded() {
		// The deferred flag is cleared whether or not the dialog was shown.
		if (pendingShowSearch && !isDialogShowing && !isAnyDialogShowing()) {
			showLyricSearchDialog(MusicPlayer.getCurrentSong(), false);
		}
		pendingShowSearch = false;
	}

	/**
	 * When the page becomes visible after a load and the shown song is no longer the playing one,
	 * lyrics reload; otherwise a deferred search is tried.
	 */
	public void setVisibleToUser(boolean isVisible) {
		isInForeground = isVisible;

		if (isVisible && tvLyricsDetail != null && tvLyricsDetail.getVisibility() == View.VISIBLE) {
			String lyricText = tvLyricsDetail.getText().toString();
			if (!TextUtils.isEmpty(lyricText) && !TextUtils.equals(context.getString(R.string.lyric_not_found), lyricText)) {
				onLyricsHidden();
			}
		}

		if (isVisible && lyricsLoaded && !isCurrentSongShown()) {
			loadLyricsForSong(MusicPlayer.getCurrentSong());
		} else if (pendingShowSearch) {
			showPendingSearch();
		}
	}

	/**
	 * A null playing song counts as shown, which avoids a reload.
	 */
	private boolean isCurrentSongShown() {
		Song song = MusicPlayer.getCurrentSong();
		return song == null || currentCursorId == song.getCursorId();
	}

	@OnClick(R.id.bt_change_text_size)
	void onSizeSetting() {
		// A new popup is created on each tap, and its style callback applies color and size
		// directly to the lyric view.
		lyricStylePopup = new LyricStylePopupView(getBaseActivity());
		lyricStylePopup.setAfterStyleChange(this::applyLyricStyle);
		lyricStylePopup.show(getBaseActivity());
		FirebaseEvents.logClickEvent(AudioPlayerLyricEv.PLAYER_LYRICS_TEXT_STYLE);
	}

	/**
	 * For example, with the loader hidden, the search form gone and the lyric view gone, the empty
	 * ad is requested and the lyric ad is hidden. Any visible lyric text, visible form or loading
	 * reverses this.
	 */
	public void updateAdsVisibility() {
		if (tvLyricsDetail == null) return;

		boolean isLoading = containerLoading.getVisibility() == View.VISIBLE;
		boolean isSearchFormGone = lyricsSearchForm.getVisibility() == View.GONE;
		boolean isLyricsDetailGone = tvLyricsDetail.getVisibility() == View.GONE;

		boolean hasLyricText = !isLyricsDetailGone && !tvLyricsDetail.getText().toString().trim().isEmpty();

		boolean shouldShowAdsContainer = !isLoading && isSearchFormGone && !hasLyricText;
		if (shouldShowAdsContainer) {
			updateLyricsAds(false);
			updateEmptyAds(true);
		} else {
			updateLyricsAds(true);
			updateEmptyAds(false);
		}
	}

	public void setSearchFormState(boolean enable) {
		// True means lyrics are present: it shows the lyric ad area and the player's lyric-check
		// toggle.
		updateAdsForConnection(enable);
		if (getActivity() instanceof ActivityPlayerNew) {
			((ActivityPlayerNew) getActivity()).setLyricCheckVisible(enable);
		}
	}

	@OnClick({R.id.webViewOverlay, R.id.btn_save_lyrics, R.id.btn_try_other})
	void onClickInSearchForm(View view) {
		Song song = MusicPlayer.getCurrentSong();
		int id = view.getId();
		if (id == R.id.btn_save_lyrics) {
			// The save uses the value pendingLyricResult holds at the tap, read on the UI thread.
			LyricResult result = pendingLyricResult;
			if (result != null) {
				// Lưu lyric vào database
				Lyric lyricEntity = new Lyric(song.getKeyMapping(), result.lyric, String.valueOf(song.getId()));
				// The database write runs on a new thread while the text is shown right away,
				// without waiting for the write.
				new Thread(() -> AppModule.getInstance().getDaoHelper().saveLyric(lyricEntity)).start();
				// Update UI
				setLyricText(result.lyric);
			}

		} else if (id == R.id.btn_try_other) {
			// Try-another shows a toast instead of searching when offline.
			if (!NetworkUtils.isConnected()) {
				ToastUtils.showShort(R.string.lbl_lyric_no_internet_content);
			} else {
				searchLyricsOnWeb();
			}
		} else if (id == R.id.webViewOverlay) {
			if (pendingLyricResult != null) {
				// A new LyricResult with the same source and lyric is handed to the search
				// activity instead of the field's own object.
				LyricResult resultCopy = new LyricResult(pendingLyricResult.source);
				resultCopy.lyric = pendingLyricResult.lyric;
				WebSearchLyricActivity_2.startSearchFromContainer(
						getBaseActivity(),
						song,
						requireContext().getString(R.string.str_search_for_lyrics),
						resultCopy
				);
			}
		}
	}

	/**
	 * Writes on the caller's thread and reads pendingLyricResult, which must be non-null.
	 */
	private void saveLyricToDatabase(Song song) {
		Lyric lyricEntity = new Lyric(song.getKeyMapping(), pendingLyricResult.lyric, String.valueOf(song.getId()));
		AppModule.getInstance().getDaoHelper().saveLyric(lyricEntity);
	}


	/**
	 * The web result waiting to be saved or reopened. It is read on the UI thread and cleared by
	 * cancelLyricTasks.
	 */
	LyricResult pendingLyricResult = null;
	/**
	 * Id of the song whose full record was last loaded for the edit dialog. A matching id skips
	 * the DAO read.
	 */
	Long editSongId;
	/**
	 * cancelLyricTasks sets this to null along with the pending result.
	 */
	Queue<LyricResult> lyricResultQueue;
}
