/*
 * Shows every home-screen widget as a preview in a two-column grid under a toolbar, and asks
 * MusicUtils to pin the one the user taps. Views are bound in onCreateView. The grid and toolbar
 * are wired in onViewCreated, once those bindings exist. The bottom native ad is rechecked on
 * every resume, and the bindings are released in onDestroyView. Back taps and widget taps are
 * logged through FirebaseEvents before or after they are handled.
 */
package com.obralix.music.ui.settings.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.app_widgets.MusicAppWidget;
import com.obralix.music.firebase.events.screen_event.setting.WidgetEv;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.utils.MusicUtils;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

public class SettingWidgetsFragment extends BaseFragment implements WidgetPreviewAdapter.OnWidgetClickListener {

    /**
     * These views are set by ButterKnife.bind in onCreateView and cleared by unbind in
     * onDestroyView, so they are only usable between those two calls.
     */
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.fr_bottom_native_ads) ViewGroup frBottomNativeAd;

    private Unbinder unbinder;
    private View rootView;
    private AppWidgetManager appWidgetManager;
    private Context context;


    /**
     * This has to run after binding because it uses toolbar and recyclerView. The grid has two
     * vertical columns, and this fragment is passed as the adapter's click listener.
     */
    private void setupRecyclerView() {
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        appWidgetManager = AppWidgetManager.getInstance(getContext());
        WidgetPreviewAdapter adapter = new WidgetPreviewAdapter(getContext(), this);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }


    /**
     * The BACK event is logged first, then the host activity's own back handling takes over.
     */
    private void onBackClicked(View view) {
        FirebaseEvents.logClickEvent(WidgetEv.BACK);
        getBaseActivity().onBackPressed();
    }

    /**
     * The arguments bundle is empty, so the fragment needs no input to build its list.
     */
    public static SettingWidgetsFragment newInstance() {
        Bundle args = new Bundle();
        SettingWidgetsFragment fragment = new SettingWidgetsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTrackingName() {
        return "widget";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_widgets, container, false);
        // The Unbinder is kept so that onDestroyView can clear the field references that were
        // bound here.
        unbinder = ButterKnife.bind(this, rootView);
        // The theme is applied to the whole inflated tree before it is returned, so the bound
        // views are already styled.
        getBaseActivity().updateTheme(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view that was destroyed before onCreateView ever reached bind.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // The ad is shown only when both checks pass. Because this runs on every resume, returning
        // to the screen calls showBottomNativeAd again.
        if (com.obralix.music.utils.AdsUtils.shouldShowAds(getContext()) && AdsRemoteConfig.getInstance().isDisabledFeatureTwo()) {
            AdsModule.getInstance().showBottomNativeAd(frBottomNativeAd);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
    }

    @Override
    public void onWidgetClick(MusicAppWidget widget) {
        // The activity is told to dismiss its overlay before the pin request starts.
        getBaseActivity().setOverlayDismissed();

        MusicUtils.requestPinWidget(getContext(), getChildFragmentManager(), widget);
        // The popup event is logged after the request, with the tracking name "widget", action
        // "item_clicked" and an empty extra value.
        FirebaseEvents.logPopupEvent(getTrackingName(), "item_clicked", "");
    }
}
