/*
 * Supplies the three pages to a FragmentPagerAdapter that resumes only the current page. getItem
 * makes a page the first time the pager asks for it. instantiateItem records whatever fragment the
 * pager returns, including one restored by the fragment manager, so the getters reach the live
 * pages. A getter returns null for a page the pager has not created yet.
 */
package pager;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.player.LyricsFragment;
import com.obralix.music.ui.player.fragments.player.PlayingPlayerFragmentNew;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.playingqueue.PlayingQueueFragment;

/**
 * The player screen's three pages: 0 the playing queue, 1 the song, 2 the lyrics. The pages the
 * pager has made (or restored) are kept so the screen can reach them.
 */
public class PlayerPagerAdapter extends FragmentPagerAdapter {
    private final BaseFragment[] pages = new BaseFragment[3];

    public PlayerPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (pages[position] == null) {
            // Any position other than 0 and 2 makes the song page, which is position 1.
            pages[position] = position == 0 ? PlayingQueueFragment.newInstance()
                    : position == 2 ? LyricsFragment.newInstance() : PlayingPlayerFragmentNew.newInstance();
        }
        return pages[position];
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // After a restore, the manager reuses saved fragments without calling getItem, so the
        // array is filled from here.
        Object fragment = super.instantiateItem(container, position);
        pages[position] = (BaseFragment) fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    public PlayingQueueFragment getQueueFragment() {
        return (PlayingQueueFragment) pages[0];
    }

    public PlayingPlayerFragmentNew getSongFragment() {
        return (PlayingPlayerFragmentNew) pages[1];
    }

    public LyricsFragment getLyricsFragment() {
        return (LyricsFragment) pages[2];
    }

    public List<BaseFragment> getFragments() {
        // The list is a copy, so changing it leaves the pages array untouched; it can hold null
        // entries.
        return new ArrayList<>(Arrays.asList(pages));
    }
}
