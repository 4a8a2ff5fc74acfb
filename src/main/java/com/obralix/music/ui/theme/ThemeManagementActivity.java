/*
 * Lets the user pick a background theme and an accent style while a mock home screen previews the
 * result live. loadThemeData copies the current theme and accent from ThemeControl into
 * selectedTheme and selectedAccent, and builds adapters for accents, background items, preview
 * tabs and preview songs; setupViews attaches them and keeps the tab bar in step with the
 * horizontal background list. A custom photo moves through pick, crop (UCrop) and edit
 * (ActivityCustomWallEffect_2) via three result launchers, with pendingCustomId and cropFile
 * carried between steps. Save and the apply choice in the exit dialog go through the static
 * applyTheme, which persists the choice and announces it.
 */
package com.obralix.music.ui.theme;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.screen_event.setting.ConfigThemeEv;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.theme.adapter.ThemeAdapter;
import com.obralix.music.ui.theme.adapter.ViewHolders;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.DeviceUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import analytics.FirebaseEvents;

import app.di.AppModule;

import app.dialog.DialogUtils;

/**
 * Receives accent picks from MStyleAdapter and background item and photo clicks as
 * ThemeItemListener.
 */
public class ThemeManagementActivity extends BaseActivity implements MStyleAdapter.OnStyleSelectedListener, ThemeItemListener {

    /**
     * 1 selects the dark accent, theme and custom lists; any other value selects the light ones.
     * onCreate reads it from the DARK_LIGHT_THEME_KEY extra, defaulting to 1.
     */
    int themeMode = 1;
    private MStyleAdapter styleAdapter;
    private ThemeAdapter imageAdapter;
    private PrevTabsAdapter prevTabsAdapter;
    private ThemePreviewSongAdapter songAdapter;

    /**
     * selectedAccent and selectedTheme hold the pending choice. They start as ThemeControl's
     * current values, are compared by hasUnsavedChanges, and are written only through applyTheme.
     */
    private IntSize selectedAccent;
    ThemeItem selectedTheme;

    /**
     * Set only after a successful photo edit; notifyThemeChanged reads it on leaving without
     * saving.
     */
    private boolean themeChanged = false;

    //region ===== Activity Result Launchers =====
    private final ActivityResultLauncher<Intent> editLauncher;
    /**
     * Chain for custom photos: pickLauncher returns the image, cropLauncher returns the UCrop
     * result, and editLauncher returns from the effect editor.
     */
    private final ActivityResultLauncher<Intent> cropLauncher;
    private final ActivityResultLauncher<Intent> pickLauncher;
    //endregion

    //region ===== Config Theme Image =====
    private int pendingCustomId;
    /**
     * UCrop writes its output to this file, created in onPickResult; onCropResult only proceeds if
     * the returned Uri names this same file.
     */
    private File cropFile;
    private static final int DEFAULT_CUSTOM_ID = 51;
    //endregion

    Toolbar toolbar;
    ViewGroup previewRoot;
    ImageView mainBackground;

    RecyclerView prevTabsList;
    RecyclerView songList;
    ImageView searchButton;
    ImageView shuffleButton;
    ImageView sortButton;
    TextView searchTitle;

    View playerMain;
    View progressActive;
    View progressInactive;
    TextView songTitle;
    TextView songAuthor;
    ImageView prevButton;
    ImageView playButton;
    ImageView nextButton;
    ImageView queueIcon;
    TextView timeText;
    ImageView waveView;

    TabLayout tabLayout;

    ImageView acceptButton;

    int tabIndex = 0;

    RecyclerView imageThemeList;
    RecyclerView styleThemeList;

    /**
     * The Activity Result API requires registration before the activity reaches STARTED, so the
     * launchers are registered in the constructor, which also lets the fields be final.
     */
    public ThemeManagementActivity() {
        editLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onEditResult
        );
        cropLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onCropResult
        );
        pickLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onPickResult
        );
    }

    @Override
    protected String getScreenName() {
        return "config_theme";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseEvents.logExtraEvent("app_screen_view", "theme_manage");

        setContentView(R.layout.activity_theme_management);
        // Views must be bound before init, which configures them and sets their adapters.
        bindViews();

        Bundle args = getIntent().getExtras();
        if (args != null) {
            themeMode = args.getInt("DARK_LIGHT_THEME_KEY", 1);
        }

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The toolbar's up arrow goes through the same back handling, including the unsaved-changes
     * prompt.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        FirebaseEvents.logClickEvent(ConfigThemeEv.BACK);

        // A pending theme or accent that differs from the saved one opens the apply-or-discard
        // dialog; otherwise the screen announces an edited custom photo if needed and closes.
        if (hasUnsavedChanges()) {
            showExitDialog();
        } else {
            notifyThemeChanged();
            super.onBackPressed();
        }
    }

    /**
     * Item-click analytics are skipped while a reset is running. The accent is previewed at once;
     * nothing is saved until applyTheme runs.
     */
    @Override
    public void onStyleSelected(IntSize style) {
        if (!suppressAnalytics) {
            FirebaseEvents.logClickEvent(ConfigThemeEv.ITEM_COLOR);
        }
        selectedAccent = style;
        applyAccentTheme(style);
        refreshAdapters();
    }

    /**
     * True only while onResetClick runs, so the item-click events that onThemeClick and
     * onStyleSelected log are not sent during a reset.
     */
    private boolean suppressAnalytics = false;

    /**
     * Once true, scrolling no longer asks the custom image holder to load; only the scroll
     * listener sets it.
     */
    private boolean scrollPending = false;

    int pendingTab = 0;
    /**
     * Starts at -1 so the first selectTab or syncTabIndex call always goes through. Both methods
     * write it, and comparing against it stops them from re-triggering each other.
     */
    private int selectedTabIndex = -1;


    /**
     * Logs the reset once, then silences the per-item events that resetTheme would otherwise
     * produce.
     */
    private void onResetClick(View v) {
        suppressAnalytics = true;
        FirebaseEvents.logClickEvent(ConfigThemeEv.RESET_CONFIG);
        resetTheme();
        suppressAnalytics = false;
    }

    private void onAcceptClick(View v) {
        FirebaseEvents.logClickEvent(ConfigThemeEv.SAVE);
        btActionClick();
    }

    /**
     * Only a successful edit marks themeChanged, moves the loaded photos in the adapter and
     * repaints the preview; a cancelled edit leaves everything as it was.
     */
    private void onEditResult(ActivityResult result) {
        setOverlayDismissed();
        if (result.getResultCode() != RESULT_OK) return;
        themeChanged = true;
        imageAdapter.moveLoadedPhotos();
        applyBackground(previewRoot, selectedTheme);
    }

    /**
     * Needs RESULT_OK, a result intent, a UCrop output Uri and a known cropFile; any missing piece
     * ends the flow silently.
     */
    private void onCropResult(ActivityResult result) {
        setOverlayDismissed();
        if (result.getResultCode() != RESULT_OK || result.getData() == null) return;

        Uri resultUri = UCrop.getOutput(result.getData());
        if (resultUri == null || cropFile == null) return;

        // The returned Uri's last segment must equal cropFile's name, and the file must exist;
        // otherwise nothing is sent to the editor.
        boolean validOutput = cropFile.getName().equals(resultUri.getLastPathSegment());
        if (!validOutput || !cropFile.exists()) return;

        Intent editIntent = new Intent(this, ActivityCustomWallEffect_2.class);
        editIntent.putExtra("INPUT_FILE", cropFile.getAbsolutePath());

        // A pending id of -1 falls back to DEFAULT_CUSTOM_ID.
        if (pendingCustomId == -1) {
            pendingCustomId = DEFAULT_CUSTOM_ID;
        }

        ThemeCustom targetTheme = ThemeControl.getInstance().findCustomTheme(pendingCustomId);
        // If no custom theme has the pending id, a new ThemeCustom with the default id is made,
        // only to supply the output file name for the editor.
        if (targetTheme == null) {
            targetTheme = new ThemeCustom(DEFAULT_CUSTOM_ID, true, 0);
        }

        editIntent.putExtra("OUT_FILE_NAME", targetTheme.getCustomImgFileName());
        editLauncher.launch(editIntent);
    }

    /**
     * A null result intent makes the chain below throw, and the catch logs it like any other
     * failure. The picked image is cropped into the temp file from getCustomThemeTempPath.
     */
    private void onPickResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK) return;

        try {
            Uri uri = result.getData().getData();
            if (uri == null) return;

            String outputPath = MusicUtils.getCustomThemeTempPath();
            cropFile = new File(outputPath);
            Uri outputUri = Uri.fromFile(cropFile);

            UCrop uCrop = UCrop.of(uri, outputUri);
            UCrop.Options options = new UCrop.Options();

            // UCrop's first argument selects the default ratio by index: 3 is "Device", the
            // screen's own width and height; the other entries stay available in the cropper.
            options.setAspectRatioOptions(3,
                    new AspectRatio("2:5", 2, 5),
                    new AspectRatio("1:2", 1, 2),
                    new AspectRatio("9:16", 9, 16),
                    new AspectRatio("Device", DeviceUtils.getScreenWidth(this), DeviceUtils.getScreenHeight(this)),
                    new AspectRatio("2:3", 2, 3),
                    new AspectRatio("5:6", 5, 6),
                    new AspectRatio("1:1", 1, 1)
            );

            uCrop.withOptions(options);
            Intent cropIntent = buildCropIntent(uCrop);
            cropLauncher.launch(cropIntent);


        } catch (Exception e) {
            Log.e("music player", "process result select image err: " + e.getMessage(), e);
        }
    }

    /**
     * Positive action of the privacy dialog shown by onAddPhotoClick; it continues straight to the
     * picker.
     */
    private void onPermissionGranted(MaterialDialog dialog, DialogAction which) {
        openImagePicker();
    }


    /**
     * Discards the pending selection. An edited custom photo that is still selected is announced
     * anyway, because the file was already written.
     */
    private void onExitCancel(MaterialDialog dialog, DialogAction which) {
        notifyThemeChanged();
        finish();
        FirebaseEvents.logPopupEvent(getScreenName(), "cancel", "popup_exit");
    }

    /**
     * Saves the pending theme and accent exactly as the Save button does, then closes.
     */
    private void onExitApply(MaterialDialog dialog, DialogAction which) {
        applyTheme(selectedTheme, selectedAccent);
        finish();
        FirebaseEvents.logPopupEvent(getScreenName(), "apply", "popup_exit");
    }

    private boolean hasUnsavedChanges() {
        // Themes are compared with equals. Accents are compared by styleRes, the value
        // applyAccentTheme passes to applyStyle. selectedAccent must be non-null here.
        return !ThemeControl.getInstance().getCurrentThemeInfo().equals(selectedTheme) ||
                selectedAccent.styleRes != ThemeControl.getInstance().getCurrentStyle().styleRes;
    }

    /**
     * Returns early for the current tab, so a tab change made by syncTabIndex does not scroll the
     * list back. Otherwise it logs the tab and smoothly scrolls the background list to that tab's
     * first item.
     */
    private void selectTab(int tabIndex, boolean animate) {
        if (selectedTabIndex == tabIndex) return;

        ConfigThemeEv event = null;
        switch (tabIndex) {
            case 0:
                event = ConfigThemeEv.TAB_IMAGE;
                break;
            case 1:
                event = ConfigThemeEv.TAB_COLOR;
                break;
            case 2:
                event = ConfigThemeEv.TAB_GRADIENT;
                break;
        }
        if (event != null) {
            FirebaseEvents.logClickEvent(event);
        }

        selectedTabIndex = tabIndex;

        int targetPosition = imageAdapter.getSectionOffset(tabIndex);
        imageThemeList.smoothScrollToPosition(targetPosition);
    }


    /**
     * prevTabsAdapter stands in for all three adapters, which loadThemeData creates together;
     * before that this does nothing.
     */
    private void refreshAdapters() {
        if (prevTabsAdapter != null) {
            prevTabsAdapter.notifyDataSetChanged();
            songAdapter.notifyDataSetChanged();
            styleAdapter.notifyDataSetChanged();
        }
    }

    private void refreshImageAdapter() {
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Selects the saved theme as if clicked, then the first accent of the current mode's list.
     */
    private void resetTheme() {
        FirebaseEvents.logExtraEvent("theme_manage_screen", "click_reset_theme");
        onThemeClick(ThemeControl.getSavedTheme());
        styleAdapter.selectStyle((themeMode == 1 ? ThemeControl.getInstance().getDarkAccentStyles() : ThemeControl.getInstance().getLightAccentStyles()).get(0));
    }

    private void showExitDialog() {
        DialogUtils.createDialogBuilder(this)
                .content(R.string.msg_quit_theme_manager)
                .negativeText(R.string.cancel)
                .onNegative(this::onExitCancel)
                .positiveText(R.string.str_apply)
                .onPositive(this::onExitApply)
                .build()
                .show();
    }

    //region ===== Style Management =====
    private void applyAccentTheme(IntSize accentStyle) {
        // A fresh Resources.Theme with only the candidate style applied (force true) resolves the
        // attributes, so the preview shows the new accent without changing the activity's own
        // theme.
        Resources.Theme theme = getResources().newTheme();
        theme.applyStyle(accentStyle.styleRes, true);

        // Both accentColor and accentContentColor come from home_accent_color, one via a resource
        // id and ContextCompat, the other via resolveThemeColor.
        int accentColor = ContextCompat.getColor(this, MusicUtils.resolveThemeResourceId(theme, R.attr.home_accent_color));
        int tabLineUnselectColor = MusicUtils.resolveThemeColor(theme, R.attr.home_tab_line_unselect_color);
        int tabUnselectColor = MusicUtils.resolveThemeColor(theme, R.attr.home_tab_unselect_color);

        prevTabsAdapter.setSelectedLineColor(accentColor);
        prevTabsAdapter.setSelectedTextColor(accentColor);
        prevTabsAdapter.setUnselectedLineColor(tabLineUnselectColor);
        prevTabsAdapter.setUnselectedTextColor(tabUnselectColor);

        int mainTextColor = MusicUtils.resolveThemeColor(theme, R.attr.home_text_main_color);
        int secondaryTextColor = MusicUtils.resolveThemeColor(theme, R.attr.home_text_second_color);
        int buttonColor = MusicUtils.resolveThemeColor(theme, R.attr.home_button_color);
        int accentContentColor = MusicUtils.resolveThemeColor(theme, R.attr.home_accent_color);

        songAdapter.setTitleColor(mainTextColor);
        songAdapter.setArtistColor(secondaryTextColor);
        songAdapter.setIconColor(buttonColor);
        songAdapter.playingColor = accentContentColor;

        // Tab labels show white when unselected and the accent colour when selected.
        tabLayout.setTabTextColors(Color.WHITE, accentColor);
        tabLayout.setSelectedTabIndicatorColor(accentColor);

        int bgDark = ContextCompat.getColor(this, MusicUtils.resolveThemeResourceId(theme, R.attr.toolbar_bg_color));
        prevTabsList.setBackgroundColor(bgDark);

        int bottomPlayerBg = MusicUtils.resolveThemeColor(theme, R.attr.home_bottom_player_bg_color);
        playerMain.setBackgroundColor(bottomPlayerBg);

        searchButton.setColorFilter(buttonColor);
        shuffleButton.setColorFilter(buttonColor);
        sortButton.setColorFilter(buttonColor);
        searchTitle.setTextColor(secondaryTextColor);

        songAuthor.setTextColor(secondaryTextColor);
        songTitle.setTextColor(mainTextColor);
        timeText.setTextColor(mainTextColor);

        prevButton.setColorFilter(buttonColor);
        playButton.setColorFilter(accentContentColor);
        nextButton.setColorFilter(buttonColor);
        queueIcon.setColorFilter(buttonColor);

        progressActive.setBackgroundColor(accentContentColor);
        waveView.setColorFilter(accentContentColor);
        progressInactive.setBackgroundColor(
                MusicUtils.resolveThemeColor(theme, R.attr.bottom_progress_bg_color)
        );

    }
    //endregion

    //region ===== Helper/Utility =====
    // Maps the view type of the visible item to the tab it belongs to
    private void syncTabIndex(int adapterTabIndex) {
        // View types 0 and 1 map to tab 0, type 2 to tab 1 and type 3 to tab 2; any other type
        // leaves -1.
        int mappedIndex = -1;
        switch (adapterTabIndex) {
            case 0:
            case 1:
                mappedIndex = 0;
                break;
            case 2:
                mappedIndex = 1;
                break;
            case 3:
                mappedIndex = 2;
                break;
        }

        // Storing the index before selecting the tab matters: tabLayout.selectTab reaches
        // onTabSelected and then selectTab, which returns early for the same index instead of
        // scrolling.
        if (selectedTabIndex == mappedIndex) return;

        selectedTabIndex = mappedIndex;

        TabLayout.Tab tab = tabLayout.getTabAt(mappedIndex);
        tabLayout.selectTab(tab);
    }

    public void openImagePicker() {
        try {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickLauncher.launch(pickIntent);
        } catch (Exception e) {
            // fallback when default launch fails
            Intent fallbackIntent = new Intent(Intent.ACTION_GET_CONTENT);
            fallbackIntent.setType("image/*");
            Intent chooser = Intent.createChooser(fallbackIntent, getString(R.string.str_select_photo));
            try {
                pickLauncher.launch(chooser);
            } catch (Exception ex) {
                // no-op
            }
        }
    }

    /**
     * Shows the loading image on the accept button, saves the pending choice through applyTheme
     * and closes.
     */
    public void btActionClick() {
        FirebaseEvents.logExtraEvent("theme_manage_screen", "click_save");
        acceptButton.setImageResource(R.drawable.img_loading);
        applyTheme(selectedTheme, selectedAccent);
        finish();
    }

    //endregion

    private void init() {
        // The action bar is set before the data is loaded, and setupViews runs last because it
        // attaches the adapters that loadThemeData creates.
        setSupportActionBar(toolbar);
        enableHomeAsUp();
        loadThemeData();
        setupViews();
    }

    /**
     * The current style and theme become the starting selection, so opening and leaving without
     * changes counts as no unsaved changes.
     */
    private void loadThemeData() {
        selectedAccent = ThemeControl.getInstance().getCurrentStyle();
        selectedTheme = ThemeControl.getInstance().getCurrentThemeInfo();

        // ---- Resolve style/accent data mode ----
        if (themeMode == 1) {
            styleAdapter = new MStyleAdapter(this, ThemeControl.getInstance().getDarkAccentStyles(), this, selectedAccent);
        } else {
            styleAdapter = new MStyleAdapter(this, ThemeControl.getInstance().getLightAccentStyles(), this, selectedAccent);
        }

        // ---- Resolve theme background data mode ----
        List<Theme> sourceThemes;
        if (themeMode == 1) {
            sourceThemes = ThemeControl.getInstance().getThemes();
        } else {
            sourceThemes = ThemeControl.getInstance().getLightThemes();
        }

        // ---- Split theme categories ----
        List<Theme> singleColors = new ArrayList<>();
        List<Theme> gradients = new ArrayList<>();

        // Each source theme is tested twice: one passing isThemeColorTheme goes into singleColors,
        // one passing isSingleTheme goes into gradients, one passing both appears in both lists,
        // and one passing neither is left out.
        for (Theme src : sourceThemes) {
            if (ThemeControl.isThemeColorTheme(src)) {
                singleColors.add(src);
            }
            if (ThemeControl.isSingleTheme(src)) {
                gradients.add(src);
            }
        }

        // ---- Resolve custom themes mode ----
        List<ThemeCustom> customThemes;
        if (themeMode == 1) {
            customThemes = ThemeControl.getInstance().getCustomThemes();
        } else {
            customThemes = ThemeControl.getInstance().getExtraCustomThemes();
        }

        // ---- Setup image list for ThemeAdapter ----
        List<ThemeItem> imageSource = new ArrayList<>();
        // The list order (custom items first, then gradients, then single colours) is the section
        // order the tabs and getSectionOffset rely on.
        imageSource.addAll(customThemes);
        imageSource.addAll(gradients);
        imageSource.addAll(singleColors);

        imageAdapter = new ThemeAdapter(this, imageSource);

        prevTabsAdapter = new PrevTabsAdapter(this);

        List<Song> previewSongs = new ArrayList<>();

        try {
            // Up to 30 songs fill the preview list; if loading throws, the preview starts empty.
            previewSongs.addAll(AppModule.getInstance().getDaoHelper().getSongList(30));
        } catch (Exception e) {
        }

        songAdapter = new ThemePreviewSongAdapter(this, previewSongs);
    }

    private void setupViews() {
        styleThemeList.setAdapter(styleAdapter);
        songTitle.setText(getString(R.string.str_playing_song_txt));
        songAuthor.setText(getString(R.string.str_artist));

        // Accent colours must be set before the adapters are attached, and they depend on
        // prevTabsAdapter and songAdapter already existing.
        applyAccentTheme(selectedAccent);

        prevTabsList.setAdapter(prevTabsAdapter);
        songList.setAdapter(songAdapter);

        setVisible(imageThemeList, true);
        imageThemeList.setAdapter(imageAdapter);
        imageThemeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;

                final int photoSlotCount = imageAdapter.getPhotoSlotCount();
                int viewingPos = RecyclerView.NO_POSITION;

                // Only horizontal movement is used: dx above 0 is forward, below 0 is backward,
                // and 0 leaves viewingPos unset, so the method returns.
                if (dx > 0) {
                    // Notify the custom image holder once when scrolling forward reaches it
                    if (!scrollPending && photoSlotCount > 0) {
                        // The adapter item at index photoSlotCount is taken to be the custom image
                        // holder; for example, with 4 photo slots, position 4 becoming the last
                        // visible item triggers one loadImage call.
                        boolean isLastPhotoVisible = photoSlotCount == layoutManager.findLastVisibleItemPosition();
                        if (isLastPhotoVisible) {
                            View view = layoutManager.findViewByPosition(photoSlotCount);
                            if (view != null) {
                                ViewHolders.CustomImageVH holder = (ViewHolders.CustomImageVH) recyclerView.getChildViewHolder(view);
                                if (holder != null) {
                                    scrollPending = true;
                                    holder.loadImage();
                                }
                            }
                        }
                    }
                    // Forward scrolling uses the last fully visible item and backward scrolling
                    // the first, so the tab changes only once a section is fully in view.
                    viewingPos = layoutManager.findLastCompletelyVisibleItemPosition();
                } else if (dx < 0) {
                    viewingPos = layoutManager.findFirstCompletelyVisibleItemPosition();
                }

                if (viewingPos == RecyclerView.NO_POSITION) return;

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    // The visible item's view type decides which tab is highlighted.
                    syncTabIndex(adapter.getItemViewType(viewingPos));
                }
            }
        });

        applyBackground(previewRoot, selectedTheme);
        // Clearing first keeps a repeated setup from stacking a second listener on the tab bar.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Selects tab 0 only after the listener above is in place.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        tabLayout.selectTab(tab);
    }

    /**
     * Looks up every preview view used by applyAccentTheme and applyBackground, and wires accept
     * and reset to their handlers.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        previewRoot = findViewById(R.id.fl_preview_root_container);
        mainBackground = findViewById(com.yalantis.ucrop.R.id.iv_main_bg);
        prevTabsList = findViewById(R.id.rv_theme_prev_tabs);
        songList = findViewById(R.id.preview_rv_list_song);
        searchButton = findViewById(R.id.ib_song_search);
        shuffleButton = findViewById(R.id.prev_iv_shuffle);
        sortButton = findViewById(R.id.prev_iv_sort);
        searchTitle = findViewById(R.id.txt_search_title);
        playerMain = findViewById(R.id.ll_player_main);
        progressActive = findViewById(R.id.player_progress_active);
        progressInactive = findViewById(R.id.player_progress_inactive);
        songTitle = findViewById(R.id.tv_playing_song_title);
        songAuthor = findViewById(R.id.tv_playing_song_author);
        prevButton = findViewById(R.id.prev_ic_pre);
        playButton = findViewById(R.id.prev_ic_play);
        nextButton = findViewById(R.id.prev_ic_next);
        queueIcon = findViewById(R.id.iv_queue_playing);
        timeText = findViewById(R.id.tv_current_per_total);
        waveView = findViewById(R.id.iv_wave);
        tabLayout = findViewById(R.id.tab_layout);
        acceptButton = findViewById(R.id.iv_bt_accept);
        imageThemeList = findViewById(R.id.rv_themes_img);
        styleThemeList = findViewById(R.id.rv_themes);

        findViewById(R.id.iv_bt_accept).setOnClickListener(this::onAcceptClick);
        findViewById(R.id.iv_bt_reset).setOnClickListener(this::onResetClick);
    }

    /**
     * Sends CHANGE_THEME only when a photo edit succeeded and the selection is the same object as
     * ThemeControl's custom theme; selection-only changes send nothing here.
     */
    private void notifyThemeChanged() {
        if (themeChanged && selectedTheme == ThemeControl.getInstance().getCustomTheme()) {
            org.greenrobot.eventbus.EventBus.getDefault().post(Event.CHANGE_THEME);
        }
    }

    // ------------------
    // ------------------Utilities
    // ------------------

    private void setVisible(View view, boolean isVisible) {
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Static so other code can apply a choice without this screen. Each branch compares the new
     * item with the current one only to decide whether to log a theme_selected event; saving
     * happens either way. A theme item that is neither a ThemeCustom nor a Theme saves nothing for
     * the theme, but the style below is still handled.
     */
    public static void applyTheme(ThemeItem themeItem, IntSize style) {
        ThemeItem currentTheme = ThemeControl.getInstance().getCurrentThemeInfo();

        if (themeItem instanceof ThemeCustom) {
            boolean themeChanged = true;
            ThemeCustom customItem = (ThemeCustom) themeItem;
            if (currentTheme instanceof ThemeCustom) {
                ThemeCustom customCurrent = (ThemeCustom) currentTheme;
                // A custom item counts as new when the current theme is not custom, or when its
                // photo flag or id differs.
                themeChanged = customCurrent.isCustomPhoto != customItem.isCustomPhoto
                        || customCurrent.id != customItem.id;
            }
            ThemeControl.getInstance().saveCustomTheme(customItem);
            if (themeChanged) {
                if (customItem.isCustomPhoto) {
                    FirebaseEvents.logExtraEvent("theme_selected", "bg_image_custom");
                } else {
                    FirebaseEvents.logExtraEvent("theme_selected", "bg_image_" + customItem.id);
                }
            }
        } else if (themeItem instanceof Theme) {
            Theme theme = (Theme) themeItem;

            boolean themeChanged = true;
            if (currentTheme instanceof Theme) {
                Theme currentSingleTheme = (Theme) currentTheme;
                if (TextUtils.equals(currentSingleTheme.name, theme.name)) {
                    themeChanged = false;
                }
            }

            // Choosing a plain Theme resets the custom theme before saving the plain one, and the
            // name comparison decides only the analytics event.
            ThemeControl.getInstance().resetCustomTheme();
            ThemeControl.getInstance().saveTheme(theme);
            if (themeChanged) {
                FirebaseEvents.logExtraEvent("theme_selected", theme.name);
            }
        }

        if (style != null) {
            // Accent changes are detected by key, unlike hasUnsavedChanges, which compares
            // styleRes.
            boolean accentChanged = ThemeControl.getInstance().getCurrentStyle().key != style.key;
            ThemeControl.getInstance().saveStyle(style);
            if (accentChanged) {
                FirebaseEvents.logExtraEvent("theme_selected", "accent_color_" + style.key);
            }
        }

        // The running music service, if any, gets a local theme-changed broadcast; CHANGE_THEME is
        // always posted on the EventBus afterwards.
        MusicService service = MusicPlayer.service;
        if (service != null) {
            service.sendLocalBroadcast("com.toh.mp3.music.player.themechanged");
        }

        org.greenrobot.eventbus.EventBus.getDefault().post(Event.CHANGE_THEME);
    }

    /**
     * Lets the adapters ask which item to mark as selected.
     */
    @Override
    public ThemeItem getSelected() {
        return selectedTheme;
    }

    /**
     * Updates the pending selection, repaints the preview and rebinds the background list so the
     * selection mark moves.
     */
    @Override
    public void onThemeClick(ThemeItem theme) {
        selectedTheme = theme;
        applyBackground(previewRoot, theme);
        refreshImageAdapter();
        if (!suppressAnalytics) {
            // The logged event follows the tab currently selected, not the kind of item clicked.
            switch (tabLayout.getSelectedTabPosition()) {
                case 0:
                    FirebaseEvents.logClickEvent(ConfigThemeEv.ITEM_WALLPAPER_IMAGE_CLICK);
                    break;
                case 1:
                    FirebaseEvents.logClickEvent(ConfigThemeEv.ITEM_WALLPAPER_COLOR_CLICK);
                    break;
                case 2:
                    FirebaseEvents.logClickEvent(ConfigThemeEv.ITEM_WALLPAPER_GRADIENTS_CLICK);
                    break;
            }
        }
    }

    /**
     * Records the custom slot for onCropResult even when allowClick rejects the click.
     */
    @Override
    public void onAddPhotoClick(ThemeCustom theme, int position) {
        FirebaseEvents.logClickEvent(ConfigThemeEv.ADD_BACKGROUND);
        pendingCustomId = theme.id;
        if (MusicUtils.allowClick()) {
            // When the privacy dialog is shown, the picker opens from its positive action
            // (onPermissionGranted); otherwise it opens at once.
            if (!DialogUtils.showPrivacyPolicy(this, this::onPermissionGranted, getScreenName())) {
                openImagePicker();
            }
        }
    }

    /**
     * Opens the editor on the slot's existing image: the INPUT_FILE_EDIT flag replaces INPUT_FILE,
     * and the result comes back through onEditResult.
     */
    @Override
    public void onEditPhotoClick(ThemeCustom theme, int position) {
        FirebaseEvents.logClickEvent(ConfigThemeEv.EDIT_BACKGROUND);
        pendingCustomId = theme.id;
        Intent intent = new Intent(this, ActivityCustomWallEffect_2.class);
        intent.putExtra("INPUT_FILE_EDIT", 1);
        intent.putExtra("OUT_FILE_NAME", theme.getCustomImgFileName());
        editLauncher.launch(intent);
    }

    //region ===== Resources Manager =====
    /**
     * Applies the selected theme's background to the preview and the status bar.
     */
    private void applyBackground(View container, ThemeItem themeItem) {
        // Without the main background view nothing is painted; the inner preview view is optional
        // and updated only when present.
        ImageView backgroundImageView = findViewById(com.yalantis.ucrop.R.id.iv_main_bg);
        ImageView innerBackgroundImageView = findViewById(R.id.iv_theme_bg);
        if (backgroundImageView == null) return;

        if (themeItem instanceof Theme) {
            Theme theme = (Theme) themeItem;

            // A single colour paints both images and makes the status bar that colour.
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and the translucent flag cleared for
            // setStatusBarColor to take effect.
            if (theme.startColor == theme.endColor) {
                backgroundImageView.setImageResource(theme.startColor);
                if (innerBackgroundImageView != null) {
                    innerBackgroundImageView.setImageResource(theme.startColor);
                }

                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, theme.startColor));
            } else {
                backgroundImageView.setImageDrawable(
                        MusicUtils.createGradientBackground(this, theme.startColor, theme.endColor)
                );
                if (innerBackgroundImageView != null) {
                    innerBackgroundImageView.setImageDrawable(
                            MusicUtils.createGradientBackground(this, theme.startColor, theme.endColor)
                    );
                }

                View appBarLayout = findViewById(R.id.app_bar);
                if (appBarLayout != null) {
                    transparentStatusBar(appBarLayout);
                }
            }
        } else if (themeItem instanceof ThemeCustom) {
            ThemeCustom customTheme = (ThemeCustom) themeItem;

            // A custom photo is read from the file named by the theme, with colorAccent as the
            // placeholder; the main and inner images use different loaders. A non-photo custom
            // theme loads its own background.
            if (customTheme.isCustomPhoto) {
                MusicUtils.loadCoverSourceCache(this,
                        MusicUtils.getCustomThemeFilePath(customTheme.getCustomImgFileName()),
                        R.color.colorAccent,
                        backgroundImageView);
            } else {
                customTheme.loadBackground(backgroundImageView);
            }
            if (innerBackgroundImageView != null) {
                if (customTheme.isCustomPhoto) {
                    MusicUtils.loadCoverWithPreference(
                            this,
                            MusicUtils.getCustomThemeFilePath(customTheme.getCustomImgFileName()),
                            R.color.colorAccent,
                            innerBackgroundImageView
                    );
                } else {
                    customTheme.loadBackground(innerBackgroundImageView);
                }
            }

            View appBarLayout = findViewById(R.id.app_bar);
            if (appBarLayout != null) {
                transparentStatusBar(appBarLayout);
            }
        }
    }
}
