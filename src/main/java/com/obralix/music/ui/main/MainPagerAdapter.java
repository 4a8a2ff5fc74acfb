/*
 * Supplies the main screen's pager pages from the ordered, visible tab items in preferences,
 * caching one fragment per tab kind. Tab ids are folded modulo 30, and the switch accepts both n
 * and n+30, so every kind maps to one fragment field and one position field. reloadTabs rebuilds
 * the page list and positions; getItem reuses or creates a fragment and records its position;
 * destroyItem clears the cached reference; collectFragments re-links fragments the FragmentManager
 * already holds. Positions use -9999 for an absent tab and -1 for one to look up again in pages.
 * getItemPosition returns POSITION_NONE, so each notifyDataSetChanged rebuilds every page.
 */
package com.obralix.music.ui.main;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentManager;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.ui.album.list.AlbumFragment;
import com.obralix.music.ui.artist.list.ArtistFragment;
import com.obralix.music.ui.audiobook.BookFragment2;
import com.obralix.music.ui.folder.list.FolderFragment2;
import com.obralix.music.ui.genre.list.GenreFragment;
import com.obralix.music.ui.home.HomeFragment;
import com.obralix.music.ui.playlist.list.PlaylistFragment;
import com.obralix.music.ui.settings.SettingsFragment2;
import com.obralix.music.ui.songs.SongsFragment;

import java.util.ArrayList;
import java.util.List;

import tabs.TabItem;

import app.songlist.MainSongsFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds only shown tabs, in preference order, so a list index equals the pager position.
     */
    public List<TabItem> pages = new ArrayList<>();
    // Position tracking (-1 means "re-scan needed"; -9999 means "missing/not present")
    protected int albumPos = -9999;
    protected int artistPos = -9999;
    protected int folderPos = -9999;
    protected int settingsPos = -9999;
    protected int songsPos = -9999;
    protected int homePos = -9999;
    protected int genrePos = -9999;
    protected int playlistPos = -9999;
    protected int bookPos = -9999;

    protected FragmentManager fragmentManager;
    protected AlbumFragment albumFragment;
    protected ArtistFragment artistFragment;
    protected FolderFragment2 folderFragment;
    protected SettingsFragment2 settingsFragment;
    protected SongsFragment songsFragment;
    protected HomeFragment homeFragment;
    protected GenreFragment genreFragment;
    protected PlaylistFragment playlistFragment;
    protected BookFragment2 bookFragment;
    /**
     * Read once from R.array.titles; collectFragments matches page titles against entries 2, 3, 6
     * and 7.
     */
    protected final String[] titles;
    // The page the pager last made primary
    protected int currentTabIndex = 0;

    public MainPagerAdapter(final FragmentManager fragmentManager, Context context) {
        // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT: only the primary page's fragment is
        // resumed and the others stay started.
        super(fragmentManager, 1);
        this.fragmentManager = fragmentManager;
        titles = context.getResources().getStringArray(R.array.titles);
        reloadTabs(context);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment is chosen by tab id rather than position, so reordering tabs keeps each
        // fragment with its kind.
        return getOrCreateFragment(pages.get(position).id, position);
    }

    // Tab types from 30 on are the same tabs as 0..8, offset by 30
    public Fragment getOrCreateFragment(int type, int position) {
        // For example, type 31 at position 2 creates an AlbumFragment if none is cached and sets
        // albumPos to 2; type 1 at the same position gives the same result.
        switch (type) {
            case 0:
            case 30:
                if (songsFragment == null) {
                    // MainSongsFragment fits the SongsFragment field, so clearFragmentRef and
                    // collectFragments still recognise it.
                    songsFragment = new MainSongsFragment();
                }
                songsPos = position;
                return songsFragment;
            case 1:
            case 31:
                if (albumFragment == null) {
                    albumFragment = AlbumFragment.newInstance();
                }
                albumPos = position;
                return albumFragment;
            case 2:
            case 32:
                if (artistFragment == null) {
                    artistFragment = ArtistFragment.newInstance();
                }
                artistPos = position;
                return artistFragment;
            case 3:
            case 33:
                if (playlistFragment == null) {
                    playlistFragment = PlaylistFragment.newInstance();
                }
                playlistPos = position;
                return playlistFragment;
            case 4:
            case 34:
                if (bookFragment == null) {
                    bookFragment = BookFragment2.newInstance();
                }
                bookPos = position;
                return bookFragment;
            case 5:
            case 35:
                if (folderFragment == null) {
                    folderFragment = FolderFragment2.newInstance();
                }
                folderPos = position;
                return folderFragment;
            case 6:
            case 36:
                if (settingsFragment == null) {
                    settingsFragment = SettingsFragment2.newInstance();
                }
                settingsPos = position;
                return settingsFragment;
            case 7:
            case 37:
                if (genreFragment == null) {
                    genreFragment = GenreFragment.newInstance();
                }
                genrePos = position;
                return genreFragment;
            case 8:
            case 38:
                if (homeFragment == null) {
                    homeFragment = HomeFragment.newInstance();
                }
                homePos = position;
                return homeFragment;
            // Any unknown type falls back to the settings fragment without recording a position,
            // so settingsPos keeps its earlier value.
            default:
                if (settingsFragment == null) {
                    settingsFragment = SettingsFragment2.newInstance();
                }
                return settingsFragment;
        }
    }

    /**
     * Only rebuilds data; the pager shows the new tabs only after notifyDataSetChanged is called.
     */
    public void reloadTabs(Context context) {
        pages.clear();
        // Reset positions
        albumPos = -9999;
        artistPos = -9999;
        folderPos = -9999;
        settingsPos = -9999;
        songsPos = -9999;
        homePos = -9999;
        genrePos = -9999;
        playlistPos = -9999;
        bookPos = -9999;

        List<TabItem> tabs = PreferenceHelper.getTabItemsWithOrder(context);
        int pos = 0;
        // pos counts only shown tabs. For example, home shown, songs hidden and album shown gives
        // homePos 0 and albumPos 1, while songsPos stays -9999.
        for (int i = 0; i < tabs.size(); i++) {
            TabItem tab = tabs.get(i);
            if (tab.isShown()) {
                pages.add(tab);
                // Ids 30..38 fold onto 0..8; a shown tab with any other remainder still becomes a
                // page but sets no position.
                switch (tab.id % 30) {
                    case 0:
                        songsPos = pos;
                        break;
                    case 1:
                        albumPos = pos;
                        break;
                    case 2:
                        artistPos = pos;
                        break;
                    case 3:
                        playlistPos = pos;
                        break;
                    case 4:
                        bookPos = pos;
                        break;
                    case 7:
                        genrePos = pos;
                        break;
                    case 8:
                        homePos = pos;
                        break;
                    case 6:
                        settingsPos = pos;
                        break;
                    case 5:
                        folderPos = pos;
                        break;
                }
                pos++;
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cached reference is dropped before the superclass removes the fragment, so a later
        // getItem builds a fresh one.
        clearFragmentRef(object);
        super.destroyItem(container, position, object);
    }

    public int getSongsPosition() {
        // -1 forces a scan of pages. Any other value, including -9999, is returned as stored.
        if (songsPos == -1) {
            songsPos = findPositionOfType(0);
        }
        return songsPos;
    }

    public int getAlbumPosition() {
        if (albumPos == -1) {
            albumPos = findPositionOfType(1);
        }
        return albumPos;
    }

    public int getArtistPosition() {
        if (artistPos == -1) {
            artistPos = findPositionOfType(2);
        }
        return artistPos;
    }

    public int getPlaylistPosition() {
        if (playlistPos == -1) {
            playlistPos = findPositionOfType(3);
        }
        return playlistPos;
    }

    public int getBookPosition() {
        if (bookPos == -1) {
            bookPos = findPositionOfType(4);
        }
        return bookPos;
    }

    public int getFolderPosition() {
        if (folderPos == -1) {
            folderPos = findPositionOfType(5);
        }
        return folderPos;
    }

    public int getSettingsPosition() {
        if (settingsPos == -1) {
            settingsPos = findPositionOfType(6);
        }
        return settingsPos;
    }

    public int getGenrePosition() {
        if (genrePos == -1) {
            genrePos = findPositionOfType(7);
        }
        return genrePos;
    }

    /**
     * Returns the first page whose id folds to tabType, or -9999 when none does.
     */
    protected int findPositionOfType(int tabType) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).id % 30 == tabType) return i;
        }
        return -9999;
    }

    public boolean isSongsMissing() {
        // Goes through the getter, so a -1 position is resolved before the comparison.
        return getSongsPosition() == -9999;
    }

    public boolean isAlbumMissing() {
        return getAlbumPosition() == -9999;
    }

    public boolean isArtistMissing() {
        return getArtistPosition() == -9999;
    }

    public boolean isFolderMissing() {
        return getFolderPosition() == -9999;
    }

    /**
     * Null until getItem builds the settings page or collectFragments links it, and again after
     * destroyItem or resetFragments.
     */
    public SettingsFragment2 getSettingsFragment() {
        return settingsFragment;
    }

    public boolean isGenreMissing() {
        return getGenrePosition() == -9999;
    }

    public boolean isPlaylistMissing() {
        return getPlaylistPosition() == -9999;
    }

    void clearFragmentRef(Object object) {
        // Clears only the first matching field; any object that is none of these kinds leaves all
        // references as they are.
        if (object instanceof SongsFragment) songsFragment = null;
        else if (object instanceof HomeFragment) homeFragment = null;
        else if (object instanceof FolderFragment2) folderFragment = null;
        else if (object instanceof ArtistFragment) artistFragment = null;
        else if (object instanceof AlbumFragment) albumFragment = null;
        else if (object instanceof PlaylistFragment) playlistFragment = null;
        else if (object instanceof BookFragment2) bookFragment = null;
        else if (object instanceof GenreFragment) genreFragment = null;
        else if (object instanceof SettingsFragment2) settingsFragment = null;
    }

    public void collectFragments() {
        List<Fragment> fragmentList = fragmentManager.getFragments();
        // Links each held fragment by its class to the matching field; a later fragment of the
        // same class overwrites an earlier one.
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof HomeFragment) homeFragment = (HomeFragment) fragment;
            else if (fragment instanceof SongsFragment) songsFragment = (SongsFragment) fragment;
            else if (fragment instanceof AlbumFragment) albumFragment = (AlbumFragment) fragment;
            else if (fragment instanceof ArtistFragment) artistFragment = (ArtistFragment) fragment;
            else if (fragment instanceof GenreFragment) genreFragment = (GenreFragment) fragment;
            else if (fragment instanceof PlaylistFragment)
                playlistFragment = (PlaylistFragment) fragment;
            else if (fragment instanceof BookFragment2) bookFragment = (BookFragment2) fragment;
            else if (fragment instanceof FolderFragment2)
                folderFragment = (FolderFragment2) fragment;
        }

        for (int i = 0; i < pages.size(); i++) {
            // Positions here are matched by title, not id; for example, a page titled like
            // titles[2] at index 4 sets albumPos to 4, and a title that matches nothing leaves the
            // old position.
            if (pages.get(i).getTitle().equals(titles[2])) albumPos = i;
            else if (pages.get(i).getTitle().equals(titles[3])) artistPos = i;
            else if (pages.get(i).getTitle().equals(titles[6])) folderPos = i;
            else if (pages.get(i).getTitle().equals(titles[7])) settingsPos = i;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is POSITION_NONE, which makes the pager destroy and re-create every page on each data
        // change.
        return -2;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Recorded after the superclass call, so getCurrentTabIndex reports the page just made
        // primary.
        currentTabIndex = position;
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    public Fragment getFragmentAt(int position) {
        // Goes through getItem, so it may create a fragment and overwrites that kind's position
        // field with the position passed in.
        return getItem(position);
    }

    /**
     * Drops every cached fragment and re-links the ones the manager restored.
     */
    public void resetFragments() {
        songsFragment = null;
        homeFragment = null;
        folderFragment = null;
        artistFragment = null;
        albumFragment = null;
        playlistFragment = null;
        bookFragment = null;
        genreFragment = null;
        settingsFragment = null;
        // collectFragments also resets the album, artist, folder and settings positions from page
        // titles.
        collectFragments();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
}
