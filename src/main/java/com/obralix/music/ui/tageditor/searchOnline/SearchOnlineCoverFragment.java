/*
 * Lets the user pick a cover image found online for a search phrase. startSearch runs an
 * ImageUrlParser whose result arrives in onSearchResult and fills SearchCoverAdapter. When nothing
 * is found or there is no network, an empty view offers retry, web search and edit phrase instead.
 * Tapping a thumbnail loads its bitmap, writes it on an IO thread to the file ActivityChangeCover
 * supplies, and opens a square UCrop on it. Views are bound in onCreateView and set up in
 * onViewCreated; onDestroyView unbinds them and cancels the pending search.
 */
package com.obralix.music.ui.tageditor.searchOnline;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.auto.link.textview.AutoLinkTextView;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.firebase.events.screen_event.audio.AudioSearchCover;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.tageditor.ActivityChangeCover;
import com.obralix.music.utils.file.FileUtils;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.yalantis.ucrop.UCrop;

import net.jalvovia.BaseParser;
import net.jalvovia.ImageUrlParser;
import net.jalvovia.UrlHelper;
import net.jalvovia.UrlList;

import java.io.File;

import analytics.FirebaseEvents;

import kotlin.Unit;

import ui.searchdialog.SearchPhraseDialog;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SearchOnlineCoverFragment extends BaseFragment implements SearchCoverAdapter.CoverClickListener, BaseParser.CoverSearchListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rvPhoto)
    RecyclerView rvPhoto;
    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.tvNotes)
    AutoLinkTextView tvNote;
    @BindView(R.id.loading_bar)
    View loading;

    @BindView(R.id.bt_edit_search_phrase)
    View btEditSearchPhrase;
    @BindView(R.id.bt_internet_results)
    View btInternetResults;
    /**
     * Inflated in setupViews and placed inside emptyAdView; it holds the buttons shown when there
     * are no results.
     */
    View customView;

    private SearchCoverAdapter adapter;
    /**
     * Comes from the query argument and is replaced by onPhraseChanged; while it is empty, no
     * search starts.
     */
    private String query;
    private Unbinder unbinder;
    private BaseParser searchTask;

    @Override
    protected String getTrackingName() {
        return "audio_search_cover";
    }

    private void startSearch() {
        // Returns without touching the UI when there is no query or the fragment is detached.
        if (TextUtils.isEmpty(query)) return;
        if (getContext() == null) return;
        if (!NetworkUtils.isConnected()) {
            hideLoadingProgress();
            showMessageRes(false, R.string.msg_no_internet_connections);
            return;
        }
        // showLoadingProgress shows the loading bar and hideLoadingProgress hides it.
        showLoadingProgress();
        // With showList true the message text is not displayed; the list, note and buttons become
        // visible while loading.
        showMessageRes(true, R.string.msg_empty_data);
        // An earlier task is cancelled before a new one starts, and the latest is cancelled in onDestroyView.
        if (searchTask != null) searchTask.cancel();
        // start() returns the parser, which is stored here; its results come back through
        // onSearchResult on this fragment.
        searchTask = new ImageUrlParser(query).setListener(this).start();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("query")) {
            query = bundle.getString("query");
        }
    }

    /**
     * Must run after setupViews, because three of these buttons are looked up inside customView.
     */
    private void bindClickListeners() {
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        customView.findViewById(R.id.tv_search_web).setOnClickListener(this::onSearchWebClicked);
        customView.findViewById(R.id.tv_retry_search).setOnClickListener(this::onRetryClicked);
        customView.findViewById(R.id.tv_edit_search_phrase).setOnClickListener(this::onEditPhraseClicked);
    }

    private void setupViews() {
        tvNote.setText(R.string.notes_pictures_from_internet);

        adapter = new SearchCoverAdapter();
        adapter.setListener(this);
        rvPhoto.setAdapter(adapter);
        // The search starts before customView is inflated; this works because startSearch and
        // showStatus use emptyAdView but never customView.
        startSearch();
        customView = LayoutInflater.from(getBaseActivity2()).inflate(R.layout.subview_btn_search_online_cover, emptyAdView, false);
        emptyAdView.setCustomView(customView);
    }

    private void onBackClicked(View view) {
        getBaseActivity2().onBackPressed();
        FirebaseEvents.logClickEvent(AudioSearchCover.EDIT_SEARCH_BACK);
    }

    private void onSearchWebClicked(View view) {
        if (getContext() != null && !TextUtils.isEmpty(query)) {
            UrlHelper.INSTANCE.openWebSearch(getContext(), query);
        }
        FirebaseEvents.logClickEvent(AudioSearchCover.SEARCH_WEB);
    }

    private void onRetryClicked(View view) {
        if (getContext() != null) {
            startSearch();
        }
        FirebaseEvents.logClickEvent(AudioSearchCover.RETRY_SEARCH);
    }

    private void onEditPhraseClicked(View view) {
        editSearchPhrase();
        FirebaseEvents.logClickEvent(AudioSearchCover.EDIT_SEARCH_PHRASE);
    }

    private void onImageLoaded(Bitmap bitmap) {
        // The bitmap may arrive after the user has left; below STARTED it is dropped and nothing
        // is saved.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
        super.hideLoadingProgress();
        if (bitmap != null) {
            saveCoverImage(bitmap);
        } else {
            ToastUtils.showShort(getString(R.string.image_error));
        }
    }

    private void showResults(UrlList imageUrls) {
        hideLoadingProgress();
        // Non-empty results show the list; an empty result switches to the empty view with a
        // two-line message built from two string resources.
        if (!UtilsLib.isEmptyList(imageUrls.getItems())) {
            showMessageRes(true, R.string.msg_empty_data);
            if (adapter != null) {
                adapter.setUrls(imageUrls.getItems());
            }
        } else {
            showStatus(false, String.format("%s\n%s", getString(R.string.msg_error_no_images_found),
                    getString(R.string.msg_check_album_artist_name)));
        }
    }

    private Boolean saveCover(File file, Bitmap bitmap) {
        return FileUtils.saveBitmapToFile(getContext(), file.getAbsolutePath(), bitmap);
    }

    private void onCoverSaved(File file, Boolean success) {
        // A failed write does nothing; only a successful one records the file in the activity and
        // opens the cropper.
        if (success) {
            ((ActivityChangeCover) getBaseActivity2()).setCoverFile(file.getAbsoluteFile());
            startCrop(file.getAbsolutePath());
        }
    }

    private static void logError(Throwable error) {
        DebugLog.loge(error.getMessage());
    }

    /**
     * Receives the new phrase from SearchPhraseDialog and clears the old thumbnails before
     * searching again; it returns null as the value of the Kotlin Unit return type.
     */
    private Unit onPhraseChanged(String phrase) {
        query = phrase;
        adapter.clear();
        startSearch();
        return null;
    }

    private void saveCoverImage(Bitmap bitmap) {
        if (bitmap == null) return;

        // Only ActivityChangeCover supplies a target file; in any other activity the chosen image
        // is not saved.
        if (getBaseActivity2() instanceof ActivityChangeCover) {
            final File file = ((ActivityChangeCover) getBaseActivity2()).getCoverFile();
            // Write the bitmap off the main thread, then continue on the main thread
            disposables.add(
                    Single.fromCallable(() -> saveCover(file, bitmap))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> onCoverSaved(file, result), e -> logError(e))
            );
        }
    }

    @Override
    public void onSearchResult(UrlList imageUrls) {
        // Results for a stopped fragment are ignored; otherwise showResults is posted to the UI
        // thread because it changes views.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
        if (getBaseActivity2() != null) {
            getBaseActivity2().runOnUiThread(() -> showResults(imageUrls));
        }
    }

    @Override
    public void onCoverSelected(String url) {
        if (!TextUtils.isEmpty(url)) {
            FirebaseEvents.logPopupEvent(getTrackingName(), "item_clicked", "");
            setActivityFullScreen(false);
            // The load is asynchronous; onImageLoaded continues with the bitmap, or with null,
            // which shows an error toast.
            MusicUtils.loadBitmapForCallback(getContext(), url, bitmap -> onImageLoaded(bitmap));
        }
    }

    @OnClick({R.id.bt_edit_search_phrase, R.id.bt_internet_results})
    public void onButtonInternetResultsClicked(View view) {
        // Handles both bt_edit_search_phrase and bt_internet_results, so the view id picks the
        // action; nothing happens without a query.
        if (getContext() != null && !TextUtils.isEmpty(query)) {
            if (view.getId() == R.id.bt_edit_search_phrase) {
                editSearchPhrase();
                FirebaseEvents.logClickEvent(AudioSearchCover.EDIT_SEARCH_PHRASE);
            } else {
                FirebaseEvents.logClickEvent(AudioSearchCover.INTERNET_RESULT);
                UrlHelper.INSTANCE.openWebSearch(getContext(), query);
            }
        }
    }

    /**
     * true: list, note and both buttons are visible and the ad is cleared and hidden. false: those
     * are hidden, and the empty view shows an ad with msgNoDataFound.
     */
    private void showStatus(boolean showList, String msgNoDataFound) {
        if (showList) {
            rvPhoto.setVisibility(View.VISIBLE);
            emptyAdView.clearAd();
            emptyAdView.setVisibility(View.GONE);

            tvNote.setVisibility(View.VISIBLE);
            btInternetResults.setVisibility(View.VISIBLE);
            btEditSearchPhrase.setVisibility(View.VISIBLE);
        } else {
            tvNote.setVisibility(View.GONE);
            btInternetResults.setVisibility(View.GONE);
            btEditSearchPhrase.setVisibility(View.GONE);

            emptyAdView.showAd();
            emptyAdView.setVisibility(View.VISIBLE);

            emptyAdView.setMessage(msgNoDataFound);
            rvPhoto.setVisibility(View.GONE);
        }
    }

    private void startCrop(String imagePath) {
        if (getBaseActivity2() instanceof ActivityChangeCover) {
            try {
                // The destination is the activity's current cover file, and the output is capped
                // at 512 by 512 with a 1:1 ratio; UCrop is started from the activity, so the crop
                // result goes to the activity.
                UCrop uCrop = UCrop.of(Uri.fromFile(new File(imagePath)), Uri.fromFile(((ActivityChangeCover) getBaseActivity2()).getCoverFile()));
                uCrop.withMaxResultSize(512, 512)
                        .withAspectRatio(1f, 1f);
                buildUcropIntent(uCrop);
                uCrop.start(getBaseActivity2());
            } catch (Exception e) {
                Log.d("music player", "process result select image err: " + e.getMessage(), e);
            }
        }
    }

    private void editSearchPhrase() {
        if (getContext() != null) {
            SearchPhraseDialog.INSTANCE.show(getContext(), query, s -> onPhraseChanged(s));
        }
    }

    private void showMessageRes(boolean showList, int msgRes) {
        showStatus(showList, getString(msgRes));
    }

    @Override
    public void showLoadingProgress() {
        // unbind sets loading to null, so calls after onDestroyView are ignored.
        if (loading == null) return;
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingProgress() {
        if (loading == null) return;
        loading.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search_online_cover, container, false);
        unbinder = ButterKnife.bind(this, root);
        getBaseActivity2().updateTheme(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        // After unbinding, the view fields are null; the null checks in the loading methods and
        // the lifecycle checks in the callbacks cover results that arrive later.
        if (unbinder != null)
            unbinder.unbind();
        if (searchTask != null)
            searchTask.cancel();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the query must be read before setupViews starts the search, and
        // customView must exist before bindClickListeners uses it.
        readArguments();
        setupViews();
        bindClickListeners();
    }
}
