/*
 * Hosts two trash pages in a ViewPager2 with matching tabs, and sends the toolbar's sort item to
 * whichever page is current. The current page's fragment is found through the tag
 * FragmentStateAdapter gives it. Each page change pushes a user-visible flag into every attached
 * BaseTrashFragment, then refreshes the sort item's visibility.
 */
package com.obralix.music.ui.trash;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.trash.video.VideoTrashFragment;
import com.toh.mp3.music.player.R;

import app.trash.audio.TrashAudioFragment;

/**
 * The trash screen opened from the settings: an audio tab (TrashAudioFragment) and a video tab
 * (VideoTrashFragment). The toolbar's sort item opens the current tab's sort and age filter.
 */
public class ActivityTrash extends BaseActivity {
    private ViewPager2 viewPager;
    private MenuItem sortItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trash);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.lbl_tools_trash);
        toolbar.setNavigationOnClickListener(v -> finish());
        // The item is added in code under the id R.id.iv_sort, which is the id the click listener
        // below checks, and keeping it in sortItem lets updateSortMenuItem hide it later.
        sortItem = toolbar.getMenu().add(Menu.NONE, R.id.iv_sort, Menu.NONE, R.string.lbl_tools_sort);
        sortItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(item -> {
            BaseTrashFragment fragment = currentFragment();
            // A null fragment means the current page has not been created yet, so the click falls
            // through as unhandled.
            if (item.getItemId() == R.id.iv_sort && fragment != null) {
                fragment.onSort();
                return true;
            }
            return false;
        });
        viewPager = findViewById(R.id.vp_trash);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                BaseTrashFragment fragment = position == 0 ? TrashAudioFragment.Companion.newInstance() : new VideoTrashFragment();
                // AsyncFragment attaches its inflated content only while the page is user-visible.
                fragment.setUserVisible(position == viewPager.getCurrentItem());
                return fragment;
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        TabLayout tabLayout = findViewById(R.id.tab_trash);
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) ->
                tab.setText(position == 0 ? R.string.lbl_tools_trash_audio : R.string.lbl_tools_trash_video)).attach();
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Every attached trash fragment gets the flag, true only for the one on the
                // selected page, so the page just left is told it is hidden.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof BaseTrashFragment) {
                        ((BaseTrashFragment) fragment).setUserVisible(fragment == currentFragment());
                    }
                }
                updateSortMenuItem();
            }
        });
    }

    private BaseTrashFragment currentFragment() {
        if (viewPager == null) return null;
        // FragmentStateAdapter tags each page "f" plus its item id, and since getItemId is not
        // overridden the id is the position, so page 1 is found under "f1".
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
        return fragment instanceof BaseTrashFragment ? (BaseTrashFragment) fragment : null;
    }

    /** The sort item shows only while the current tab has songs or videos to sort. */
    public void updateSortMenuItem() {
        BaseTrashFragment fragment = currentFragment();
        if (sortItem != null) {
            // A page that is not created yet leaves the item visible; otherwise the item is hidden
            // when isSearchEmpty reports nothing to sort.
            sortItem.setVisible(fragment == null || !fragment.isSearchEmpty());
        }
    }

    @Override
    protected String getScreenName() {
        return "manage_trash";
    }
}
