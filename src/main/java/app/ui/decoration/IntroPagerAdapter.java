package app.ui.decoration;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.e0_2;
import androidx.fragment.app.FragmentManager;

public class IntroPagerAdapter extends e0_2 {
    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment t(int position) {
        return SdcardIntroFragment.newInstance(position);
    }

    @Override
    public int d() {
        // Three pages, matching the three image and text entries in SdcardIntroFragment.
        return 3;
    }
}
