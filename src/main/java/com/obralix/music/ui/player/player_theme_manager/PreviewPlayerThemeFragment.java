/*
 * Fragment showing one theme's preview inside the theme pager. newInstance stores the theme in the
 * arguments, onCreate reads it back, and setupViews picks the preview drawable, shows a premium
 * overlay for locked themes, loads the image with Glide, marks the page selected when it matches
 * the stored theme and subscribes to the shared view model. Tapping the preview sends the theme to
 * the view model and, for non-premium users on a non-default theme, opens an upgrade dialog.
 * onThemeChanged keeps every page's selected flag in step with the view model's emissions.
 */
package com.obralix.music.ui.player.player_theme_manager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProvider;

import playertheme.PlayerThemeViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.PlayerTheme;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.upgrade.UpgradePremiumFragment;
import com.obralix.music.utils.FragmentNavigator;

import com.bumptech.glide.Glide;

import analytics.FirebaseEvents;

import app.dialog.DialogUtils;

/**
 * PreviewPlayerThemeFragment is a BaseFragment that previews Player Layout themes
 */
public class PreviewPlayerThemeFragment extends BaseFragment {
    /**
     * True when this page's theme is the chosen one; set from the stored preference, a tap, or
     * view model emissions.
     */
    private boolean isSelected;
    private PlayerThemeViewModel viewModel;
    /**
     * Remains DEFAULT when no theme argument was supplied.
     */
    private PlayerTheme theme = PlayerTheme.DEFAULT;
    /**
     * Same name the activity returns from getScreenName; used as the screen for popup events.
     */
    private final String screenName = "audio_player_theme";
    // region Views
    @BindView(R.id.ivSelected)
    AppCompatImageView ivSelected;
    @BindView(R.id.ivPreview)
    AppCompatImageView ivPreview;
    @BindView(R.id.layoutPremium)
    View layoutPremium;
    // endregion Views

    private Context context;
    /**
     * Held so onDestroyView can release the bindings made in onCreateView.
     */
    private Unbinder unbinder;

    public PreviewPlayerThemeFragment() {
        // Required empty public constructor
    }

    private void onUpgradeCancelled(MaterialDialog dialog, DialogAction which) {
        FirebaseEvents.logPopupEvent(screenName, "cancel", "upgrade_premium");
    }

    private void onUpgradeConfirmed(MaterialDialog dialog, DialogAction which) {
        FirebaseEvents.logExtraEvent("upgrade_premium", "player_theme");
        FirebaseEvents.logPopupEvent(screenName, "upgrade", "upgrade_premium");
        FragmentNavigator.addFragment(getBaseActivity2(), UpgradePremiumFragment.newInstance(), R.id.fragment_main_container, false, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // Only a present, non-null argument replaces the default; it is cast to PlayerTheme.
        if (getArguments() != null && getArguments().get("ARG_PLAYER_THEME") != null) {
            theme = (PlayerTheme) getArguments().getSerializable("ARG_PLAYER_THEME");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_preview_player_theme, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    public void onDestroyView() {
        // The check covers a destroyed view that was never bound.
        if (unbinder != null)
            unbinder.unbind();
        super.onDestroyView();
    }

    private void setupViews() {
        // THEME_2 to THEME_5 map to their own drawables; DEFAULT or any other value falls to
        // player_theme_default. Example: THEME_3 gives player_theme_3.
        int resId = theme == PlayerTheme.THEME_2 ? R.drawable.player_theme_2 :
                theme == PlayerTheme.THEME_3 ? R.drawable.player_theme_3 :
                        theme == PlayerTheme.THEME_4 ? R.drawable.player_theme_4 :
                                theme == PlayerTheme.THEME_5 ? R.drawable.player_theme_5 : R.drawable.player_theme_default;
        // The default theme is never locked; INVISIBLE hides the overlay but keeps its layout
        // space.
        if (isPremiumUser() || theme == PlayerTheme.DEFAULT) {
            layoutPremium.setVisibility(View.INVISIBLE);
        } else {
            layoutPremium.setVisibility(View.VISIBLE);
        }

        Glide.with(context)
                .load(resId)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .into(ivPreview);
        // Initial selection follows the stored preference rather than the view model's current
        // value.
        isSelected = theme == PreferenceHelper.getPlayerTheme(getContext());
        updateSelectedIcon();

        // viewModel is assigned only here, so the click and fullscreen handlers depend on
        // setupViews having run.
        viewModel = new ViewModelProvider(getBaseActivity2()).get(PlayerThemeViewModel.class);
        // Tied to the view lifecycle, so the observer is removed with the view and a recreated
        // view does not add duplicate observers.
        viewModel.themeLiveData.observe(getViewLifecycleOwner(), this::onThemeChanged);
    }

    @OnClick(R.id.ivPreview)
    public void onClickLayoutContent() {
        isSelected = true;
        // The theme is pushed to the view model before the premium check, so observers see the
        // choice even when the upgrade dialog follows.
        viewModel.setTheme(theme);
        // For locked themes the check icon is not refreshed here; the dialog handlers log the
        // choice and may open the upgrade screen.
        if (!isPremiumUser() && theme != PlayerTheme.DEFAULT) {
            // When change Layout style to another of Non Premium -> Show Dialog Upgrade to Premium
            DialogUtils.buildAndShowDialog(getContext()
                    , getString(R.string.str_change_player_theme)
                    , getString(R.string.msg_need_update_premium_to_change_player_layout_style)
                    , true
                    , getString(R.string.txt_upgrade)
                    , this::onUpgradeConfirmed
                    , null
                    , null
                    , null
                    , this::onUpgradeCancelled);

        } else {
            updateSelectedIcon();
        }
    }

    private void updateSelectedIcon() {
        if (isSelected) {
            ivSelected.setVisibility(View.VISIBLE);
        } else {
            ivSelected.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        super.onFullscreenChanged(isFullscreen);
        // Only on entering fullscreen while this page is selected is its theme re-emitted and the
        // icon refreshed.
        if (isFullscreen && isSelected) {
            viewModel.setTheme(theme);
            updateSelectedIcon();
        }
    }

    private void onThemeChanged(PlayerTheme newTheme) {
        // The flag updates for every user, but only premium users see the icon change. Example:
        // page THEME_2 receiving THEME_3 hides its check.
        isSelected = theme == newTheme;
        if (isPremiumUser()) {
            if (theme != newTheme) {
                ivSelected.setVisibility(View.GONE);
            } else {
                ivSelected.setVisibility(View.VISIBLE);
            }
        }
    }

    public static PreviewPlayerThemeFragment newInstance(PlayerTheme theme) {
        final PreviewPlayerThemeFragment fragment = new PreviewPlayerThemeFragment();
        Bundle bundle = new Bundle();
        // Stored in the arguments so onCreate can read it back, including after the fragment is
        // recreated.
        bundle.putSerializable("ARG_PLAYER_THEME", theme);
        fragment.setArguments(bundle);
        return fragment;
    }
}
