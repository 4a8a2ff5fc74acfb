/*
 * Shows a scaled-down preview of the home screen so the user can try an accent style and a
 * background before saving them. onCreate reads the dark/light flag from the intent, and init
 * builds the style list from the matching set, fills the preview lists and paints the preview with
 * the saved style and background. Picking a style recolors the preview through applyThemeColors
 * and refreshes the adapters. Picking a picture opens ThemeManagementActivity, and its result
 * feeds both selectedTheme and applyBackground. Accept hands selectedTheme and the adapter's
 * selected style to ThemeControl, then announces the change by local broadcast and EventBus.
 */
package com.obralix.music.ui.theme;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaygoo.widget.VerticalRangeSeekBar;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.utils.DeviceUtils;
import com.obralix.music.utils.MusicUtils;

import app.di.AppModule;
import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.List;

public class ActivityChangeThemeNew_2 extends BaseActivity implements MStyleAdapter.OnStyleSelectedListener {

	@BindView(R.id.toolbar)
	Toolbar toolbarChangeTheme;
	@BindView(R.id.sb_alpha_vertical)
	VerticalRangeSeekBar sbAlpha;
	@BindView(R.id.sb_blur_vertical)
	VerticalRangeSeekBar sbBlur;
	@BindView(R.id.fl_preview_root_container)
	ViewGroup rootContainer;
	@BindView(R.id.preview_container)
	View bgContainer;
	@BindView(com.yalantis.ucrop.R.id.iv_main_bg)
	ImageView imgBg;
	//List Tabs
	@BindView(R.id.rv_theme_prev_tabs)
	RecyclerView rvPrevTabs;
	//Preview SongList
	@BindView(R.id.preview_rv_list_song)
	RecyclerView rvPrevListSong;
	//Preview Search button
	@BindView(R.id.ib_song_search)
	ImageView icSearch;
	@BindView(R.id.prev_iv_shuffle)
	ImageView icShuffle;
	@BindView(R.id.prev_iv_sort)
	ImageView icSort;
	@BindView(R.id.txt_search_title)
	TextView tvSearch;
	//Preview Player
	@BindView(R.id.ll_player_main)
	View bgPlayer;
	@BindView(R.id.player_progress_active)
	View progress;
	@BindView(R.id.player_progress_inactive)
	View bgProgress;
	@BindView(R.id.tv_playing_song_title)
	TextView tvPlayerTitle;
	@BindView(R.id.tv_playing_song_author)
	TextView tvPlayerArtist;
	@BindView(R.id.prev_ic_pre)
	ImageView icPlayerPre;
	@BindView(R.id.prev_ic_play)
	ImageView icPlayerPlay;
	@BindView(R.id.prev_ic_next)
	ImageView icPlayerNext;
	@BindView(R.id.iv_queue_playing)
	ImageView icPlayerList;
	@BindView(R.id.tv_current_per_total)
	TextView tvPlayerList;
	@BindView(R.id.iv_wave)
	ImageView ivPlayerWave;

	@BindView(R.id.rv_themes)
	RecyclerView rvStyles;

	@BindView(R.id.iv_bt_accept)
	ImageView iv_bt_accept;

	/**
	 * Holds the accent styles for the current dark/light set; its selected style supplies the
	 * first preview colors and is what saveThemeSelection stores.
	 */
	private MStyleAdapter styleAdapter;
	private PrevTabsAdapter prevTabsAdapter;
	private ThemePreviewSongAdapter previewSongAdapter;
	private String themeKey = "a";
	private boolean changed = false;

	/**
	 * Background being previewed and saved on accept; it starts as ThemeControl's current theme
	 * info and is replaced by a picture returned from ThemeManagementActivity. Values that are
	 * neither Theme nor ThemeCustom are not painted or saved as a background.
	 */
	Object selectedTheme;

	int mode = 0;
	/**
	 * 1 selects the dark accent styles in init and any other value the light ones; it comes from
	 * the DARK_LIGHT_THEME_KEY extra and is passed on to ThemeManagementActivity.
	 */
	int darkLightMode = 1;
	int extra = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_change_theme_preview);
		// Binding has to happen before init, which reads the bound views.
		ButterKnife.bind(this);

		// Without extras darkLightMode keeps its default of 1.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			darkLightMode = data.getInt("DARK_LIGHT_THEME_KEY", 1);
		}
		init();
	}

	@OnClick(R.id.tv_change_picture)
	public void changePicClick()
	{
		Intent intent = new Intent(this, ThemeManagementActivity.class);
		intent.putExtra("DARK_LIGHT_THEME_KEY", darkLightMode);
		// onActivityResult checks for this same request code before reading the chosen background.
		startActivityForResult(intent, 5658);
	}

	private void init() {
		setSupportActionBar(toolbarChangeTheme);
		enableHomeAsUp();

		// The saved style is passed so the adapter starts with it marked as selected.
		IntSize selectedItem = ThemeControl.getInstance().getCurrentStyle();
		if(darkLightMode == 1)
		{ styleAdapter = new MStyleAdapter(this, ThemeControl.getInstance().getDarkAccentStyles(), this, selectedItem); }
		else
		{ styleAdapter = new MStyleAdapter(this, ThemeControl.getInstance().getLightAccentStyles(), this, selectedItem); }


		rvStyles.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		rvStyles.setAdapter(styleAdapter);


		prevTabsAdapter = new PrevTabsAdapter(this);
		rvPrevTabs.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

		List<Song> songs = AppModule.getInstance().getDaoHelper().getSongList(30);
		previewSongAdapter = new ThemePreviewSongAdapter(this, songs);
		rvPrevListSong.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		tvPlayerTitle.setText(getString(R.string.str_playing_song_txt));
		tvPlayerArtist.setText(getString(R.string.str_artist));

		// Runs before the adapters are attached, so the first bind already uses the selected
		// style's colors; both adapters must exist by now because applyThemeColors writes into
		// them.
		applyThemeColors(styleAdapter.getSelectedStyle());

		rvPrevTabs.setAdapter(prevTabsAdapter);
		rvPrevListSong.setAdapter(previewSongAdapter);
		// The preview takes 60% of the screen in each direction
		ViewGroup.LayoutParams layoutParams = rootContainer.getLayoutParams();
		// Multiplying before dividing keeps integer precision: a 1080x1920 screen gives a 648 by
		// 1152 preview.
		layoutParams.height = DeviceUtils.getScreenHeight(this) * 60 / 100;
		layoutParams.width = DeviceUtils.getScreenWidth(this) * 60 / 100;

		selectedTheme = ThemeControl.getInstance().getCurrentThemeInfo();

		// The preview shows the saved background before the user picks any other.
		applyBackground(rootContainer, selectedTheme);
	}

	/**
	 * Paints view with a Theme's color pair or a ThemeCustom's picture and adjusts the window to
	 * match; a null view or another background type leaves everything unchanged.
	 */
	private void applyBackground(View view, Object background) {
		if (view != null) {
			if (background instanceof Theme) {
				Theme theme = (Theme) background;
				int startColor = theme.startColor;
				int endColor = theme.endColor;
				// startColor and endColor are color resource IDs, as the status-bar call resolving
				// startColor shows; equal IDs give a flat fill and different IDs a gradient.
				if (startColor == endColor) {
					view.setBackgroundResource(startColor);
				} else {
					view.setBackground(MusicUtils.createGradientBackground(this, startColor, endColor));
				}
				Window window = getWindow();
				// Clearing translucency and letting the window draw system bar backgrounds is what
				// allows setStatusBarColor to take effect.
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, theme.startColor));
				ImageView mainBackground = findViewById(com.yalantis.ucrop.R.id.iv_main_bg);
				if (mainBackground != null) {
					// Removes any picture left by an earlier custom background so the color fill
					// is visible.
					mainBackground.setImageDrawable(null);
				}
			} else if (background instanceof ThemeCustom) {
				ThemeCustom custom = (ThemeCustom) background;
				// The preview view gets a fixed color gradient, while the custom picture goes into
				// the main background image view.
				applyThemeBackground(view, R.color.theme_0_left, R.color.theme_0_right, R.color.theme_0_left);
				ImageView mainBackground = findViewById(com.yalantis.ucrop.R.id.iv_main_bg);
				if (mainBackground != null) {
					custom.loadBackground(mainBackground);
				}
				ImageView themeBackground = findViewById(R.id.iv_main_bg_theme);
				// The theme background view receives the picture only when it is not the user's
				// own photo.
				if (themeBackground != null && !custom.isCustomPhoto) {
					custom.loadBackground(themeBackground);
				}
				View appBar = findViewById(R.id.app_bar);
				if (appBar != null) {
					transparentStatusBar(appBar);
				}
			}
		}
	}

	@Override
	public void onStyleSelected(IntSize styleItem) {
		applyThemeColors(styleItem);
		refreshAdapters();
	}

	/**
	 * Builds a separate Resources.Theme from the style and reads each home attribute from it, so
	 * the preview is recolored without changing this activity's own theme.
	 */
	private void applyThemeColors(IntSize theme) {
		Resources.Theme resTheme = getResources().newTheme();
		// The styleRes field of IntSize is used as the style resource ID. Passing true lets its
		// attributes override earlier ones.
		resTheme.applyStyle(theme.styleRes, true);

		// The accent is resolved to a resource ID and then to a color, while most other attributes
		// go through resolveThemeColor directly.
		int accentColorDefault = androidx.core.content.ContextCompat.getColor(this, MusicUtils.resolveThemeResourceId(resTheme, R.attr.home_accent_color));

		int tabLineUnselectColor = MusicUtils.resolveThemeColor(resTheme, R.attr.home_tab_line_unselect_color);
		int tabUnselectColor = MusicUtils.resolveThemeColor(resTheme, R.attr.home_tab_unselect_color);

		prevTabsAdapter.setSelectedLineColor(accentColorDefault);
		prevTabsAdapter.setSelectedTextColor(accentColorDefault);
		prevTabsAdapter.setUnselectedLineColor(tabLineUnselectColor);
		prevTabsAdapter.setUnselectedTextColor(tabUnselectColor);


		int titleColor = MusicUtils.resolveThemeColor(resTheme, R.attr.home_text_main_color);
		int artistColor = MusicUtils.resolveThemeColor(resTheme, R.attr.home_text_second_color);
		int iconColor = MusicUtils.resolveThemeColor(resTheme, R.attr.home_button_color);
		int playingColor = MusicUtils.resolveThemeColor(resTheme, R.attr.home_accent_color);
		int colorWave = androidx.core.content.ContextCompat.getColor(this, MusicUtils.resolveThemeResourceId(resTheme, R.attr.home_accent_color));

		previewSongAdapter.setTitleColor(titleColor);
		previewSongAdapter.setArtistColor(artistColor);
		previewSongAdapter.setWaveVisibility(colorWave);
		previewSongAdapter.setIconColor(iconColor);
		previewSongAdapter.playingColor = playingColor;

		//Toolbar bg color
		int toolbarBg = androidx.core.content.ContextCompat.getColor(this, MusicUtils.resolveThemeResourceId(resTheme, R.attr.toolbar_bg_color));
		// The tab strip stands in for the toolbar in the preview, so it takes the toolbar
		// background color.
		rvPrevTabs.setBackgroundColor(toolbarBg);

		int playerBg = MusicUtils.resolveThemeColor(resTheme, R.attr.home_bottom_player_bg_color);
		bgPlayer.setBackgroundColor(playerBg);
		//Change search color
		icSearch.setColorFilter(iconColor);
		icShuffle.setColorFilter(iconColor);
		icSort.setColorFilter(iconColor);
		tvSearch.setTextColor(artistColor);
		//Change player color
		tvPlayerArtist.setTextColor(artistColor);
		tvPlayerTitle.setTextColor(titleColor);
		tvPlayerList.setTextColor(titleColor);
		icPlayerPre.setColorFilter(iconColor);
		// The play button and the wave use the accent, marking the playing state the way the real
		// player would.
		icPlayerPlay.setColorFilter(playingColor);
		icPlayerNext.setColorFilter(iconColor);
		icPlayerList.setColorFilter(iconColor);

		progress.setBackgroundColor(colorWave);
		ivPlayerWave.setColorFilter(playingColor);
		int progressBg = MusicUtils.resolveThemeColor(resTheme, R.attr.bottom_progress_bg_color);
		bgProgress.setBackgroundColor(progressBg);


	}

	/**
	 * Rebinds every row in all three lists so the visible rows are drawn again after the colors
	 * have been set.
	 */
	private void refreshAdapters() {

		prevTabsAdapter.notifyDataSetChanged();
		previewSongAdapter.notifyDataSetChanged();
		styleAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@OnClick(R.id.iv_bt_accept)
	public void btActionClick() {
		// The loading image shows while saving and broadcasting run on the main thread, before
		// finish closes the screen.
		iv_bt_accept.setImageResource(R.drawable.img_loading);
		saveThemeSelection();
		finish();
	}

	/**
	 * Background is saved first, then the style, and only then are the broadcast and the EventBus
	 * event sent, so listeners reading ThemeControl find both new values.
	 */
	public void saveThemeSelection() {

		if(selectedTheme instanceof ThemeCustom)
		{ ThemeControl.getInstance().saveCustomTheme((ThemeCustom) selectedTheme); }
		else if(selectedTheme instanceof Theme)
		{
			// Choosing a plain Theme clears any stored custom theme before saving it.
			ThemeControl.getInstance().resetCustomTheme();
			ThemeControl.getInstance().saveTheme((Theme) selectedTheme);
		}
		ThemeControl.getInstance().saveStyle(styleAdapter.getSelectedStyle());

		MusicService service = MusicPlayer.service;
		if (service != null) {
			// Sent only when the music service exists; the EventBus event below is posted either
			// way.
			service.sendLocalBroadcast("com.toh.mp3.music.player.themechanged");
		}
		EventBus.getDefault().post(Event.CHANGE_THEME);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation goes through onBackPressed, so it leaves without calling
		// saveThemeSelection.
		onBackPressed();
		return super.onSupportNavigateUp();
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		// Only a confirmed result from the picture picker is handled; a cancelled picker keeps the
		// current background.
		if(requestCode == 5658
				&& resultCode == RESULT_OK)
		{
			Serializable selectedBackground = data.getExtras().getSerializable("THEME_BG_SELECTED");
			if(selectedBackground != null)
			{
				// Storing the pick makes accept save it, not just show it.
				selectedTheme = selectedBackground;
				applyBackground(rootContainer, selectedBackground);
			}
		}

		super.onActivityResult( requestCode,resultCode,data);
	}
}
