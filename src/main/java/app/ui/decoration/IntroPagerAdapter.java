/*
 * Supplies three intro pages, each a new SdcardIntroFragment built for its position; the state
 * adapter may destroy and recreate these fragments during paging.
 */
package app.ui.decoration;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentManager;

public class IntroPagerAdapter extends FragmentStatePagerAdapter {
    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return SdcardIntroFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // Must match the three-entry arrays in SdcardIntroFragment and the page-2 checks in
        // SdcardIntroView.
        return 3;
    }
}
