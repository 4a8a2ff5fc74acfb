/*
 * Screen that lists playlists with checkboxes so the user can pick targets, create a playlist and
 * save the selection. onCreate binds views, attaches a presenter, builds the adapter over the
 * shared playlists list, then asks the presenter to load. The presenter answers through
 * setTitleText, showPlaylists and onAddSuccess. The save action hands the adapter's selected ids
 * to the presenter, and the floating button opens a name dialog whose positive button validates
 * the name before creating a playlist.
 */
package com.obralix.music.ui.playlist.addsong.song;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import songtoplaylist.SongToPlaylistPresenter;
import songtoplaylist.SongToPlaylistView;

import java.util.ArrayList;
import java.util.List;

import app.dialog.DialogUtils;

@Deprecated
public class DeprecatedActivity extends BaseActivity implements SongToPlaylistView {
    @BindView(com.utility.R.id.container)
    View container;
    @BindView(R.id.toolbar)
    Toolbar toolbarSongToPl;
    @BindView(R.id.app_bar)
    LinearLayout appBarSongToPl;
    @BindView(R.id.rv_song_to_pl_data)
    RecyclerView rvSongToPlData;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.iv_no_data)
    ImageView ivSongToPlNoPl;
    @BindView(R.id.tv_no_data)
    TextView tvSongToPlNoPl;
    @BindView(R.id.fab_create_playlist)
    FloatingActionButton fabCreatePlaylist;
    @BindView(R.id.ll_search)
    LinearLayout searchBoxContain;
    // for toolbar
    @BindView(R.id.tv_toolbar_title)
    TextView toolbarTitle;

    /**
     * Set to this activity in onCreate and used for toasts, dialogs and the adapter.
     */
    private Context context;
    private Bundle extras;
    private boolean isDataLoaded = false;
    private SongToPlaylistPresenter presenter;
    private SongToPlaylistAdapter adapter;
    /**
     * The same list object the adapter reads; it is changed in place and never reassigned, so the
     * adapter always sees current data.
     */
    private List<Playlist> playlists = new ArrayList<>();
    private MaterialDialog dialog;

    private void updateEmptyState() {
        if (playlists.isEmpty()) {
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            tvSongToPlNoPl.setVisibility(View.VISIBLE);
            ivSongToPlNoPl.setVisibility(View.VISIBLE);
        } else {
            llAdsContainerEmptySong.setVisibility(View.GONE);
            tvSongToPlNoPl.setVisibility(View.GONE);
            ivSongToPlNoPl.setVisibility(View.GONE);
        }
    }

    private void setupList() {
        setSupportActionBar(toolbarSongToPl);

        enableHomeAsUp();

        updateTheme(container);

        // extras must already be set; a missing PLAYLIST_ID gives -1, which the adapter treats as
        // no current playlist, so no row is disabled.
        adapter = new SongToPlaylistAdapter(context, playlists, extras.getLong("PLAYLIST_ID", -1L));
        rvSongToPlData.setLayoutManager(new LinearLayoutManager(context));
        rvSongToPlData.setAdapter(adapter);
    }

    public void onViewsReady() {

    }

    @Override
    protected void onExtraSetup() {

    }

    @Override
    public void setTitleText(String title) {
        toolbarTitle.setText(title);
    }

    @Override
    public void showPlaylists(List<Playlist> playlists) {
        // A null list is treated as empty, so the empty state shows.
        if (playlists == null) {
            playlists = new ArrayList<>();
        }
        //  Change data set
        this.playlists.clear();
        // Copies into the field's list rather than replacing it, because the adapter holds a
        // reference to that list.
        this.playlists.addAll(playlists);
        //  Update UI
        adapter.notifyDataSetChanged();
        // Runs after the data change, so visibility matches the new size.
        updateEmptyState();
    }

    @Override
    public void onAddSuccess() {
        MusicUtils.showToastRes(context, R.string.str_msg_add_song_to_playlist_ok, "stpla1");
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_to_playlist);
        ButterKnife.bind(this);
        context = this;

        // initialize Presenter
        presenter = new SongToPlaylistPresenter(this);
        presenter.attachView(this);

        ivSongToPlNoPl.setImageResource(R.drawable._ic_no_playlist);
        tvSongToPlNoPl.setText(R.string.str_tab_playlist_no_playlist);
        // This screen has no search, so the search box is hidden.
        searchBoxContain.setVisibility(View.GONE);

        // Extras are read before setupList and the load, and setupList runs before the load so the
        // adapter exists when showPlaylists calls notifyDataSetChanged.
        extras = getIntent().getExtras();

        //  Setup list
        setupList();
        //  Load playlist
        presenter.loadPlaylists(extras);

        onViewsReady();
        onExtraSetup();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_song_to_pl, menu);
        return true;
    }

    @OnClick(R.id.fab_create_playlist)
    void onCreatePlaylist() {
        // Returns early while a dialog is showing, so repeated taps do not stack dialogs.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // autoDismiss(false) keeps the dialog open after either button, so the positive handler
        // can leave it up on an invalid name and each handler dismisses it itself;
        // cancelable(false) blocks dismissal by back press or outside touch.
        TextView editText = (dialog = DialogUtils.createDialogBuilder(context)
                .title(R.string.str_add_new_playlist_title)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.str_add_new_playlist_hint),
                        "", (dialog, input) -> onDialogInput(dialog, input))
                .negativeText(R.string.str_msg_cancel)
                .onNegative((dialog, which) -> this.onDialogNegative(dialog, which))
                .positiveText(R.string.str_msg_add)
                .autoDismiss(false)
                .onPositive((dialog, which) -> onDialogPositive(dialog, which))
                .build())
                .getInputEditText();
        // The input view can be null; when present, the IME flag keeps the keyboard out of
        // full-screen extract mode.
        if (editText != null) {
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Detaches this view from the presenter attached in onCreate.
        super.onDestroy();
        // Clean up resources
        presenter.detachView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            // Passes the adapter's live selection list, not a copy.
            presenter.addSongToPlaylists(adapter.getSelectedPlaylistIds());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * No-op input callback; the name is read from the edit text when the positive button is
     * pressed.
     */
    private static void onDialogInput(MaterialDialog dialog, CharSequence input) {
    }

    private void onDialogNegative(MaterialDialog dialog, DialogAction which) {
        // Hides the keyboard before dismissing, because autoDismiss is off.
        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
    }

    private void onDialogPositive(MaterialDialog dialog, DialogAction which) {
        // Checks run in order: input view present, name non-blank after trimming, name not already
        // used. Each failure returns with the dialog still open; for example "  " trims to empty
        // and shows the empty-name toast.
        if (dialog.getInputEditText() == null) {
            return;
        }
        String name = dialog.getInputEditText().getText().toString().trim();
        if (name.isEmpty()) {
            MusicUtils.showToastRes(context, R.string.str_msg_playlist_name_empty, "stpla2");
            return;
        }
        if (presenter.isPlaylistNameExist(name)) {
            MusicUtils.showToastRes(context, R.string.str_msg_playlist_name_exist, "stpla3");
            return;
        }
        presenter.createPlaylist(name);
        dialog.dismiss();
    }
}
