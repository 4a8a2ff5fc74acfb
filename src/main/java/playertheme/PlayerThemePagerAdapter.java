/*
 * Builds the theme preview pager. Each page is a new preview fragment for the theme at that index
 * of PlayerTheme.values(), and the page count is the number of enum constants.
 */
package playertheme;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obralix.music.data.models.PlayerTheme;
import com.obralix.music.ui.player.player_theme_manager.PreviewPlayerThemeFragment;

/**
 * One preview page per player theme, in the enum's order.
 */
public class PlayerThemePagerAdapter extends FragmentStatePagerAdapter {

    public PlayerThemePagerAdapter(FragmentManager fm) {
        // With this behavior only the page on screen is resumed, and neighbouring pages stay
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return PreviewPlayerThemeFragment.newInstance(PlayerTheme.values()[position]);
    }

    @Override
    public int getCount() {
        return PlayerTheme.values().length;
    }
}
