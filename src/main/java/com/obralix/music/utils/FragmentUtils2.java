package com.obralix.music.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentUtils2 {
    public static void popAllBackStack(FragmentManager manager) {
        // The bound is re-read on every pass, so it can change while the loop runs.
        for (int i = 0; i < manager.t0(); i++) {
            manager.l1();
        }
        if (manager.t0() > 0) {
            manager.k1(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Returns without a transaction when U0() is true. Without a back stack entry, popAllBackStack
     * runs before the commit.
     */
    public static void showFragment(final Fragment fragment, final boolean isAddBackStack, String uniqueTag, final FragmentManager fragmentManager, int container) {
        if (fragmentManager.U0()) {
            return;
        }
        FragmentTransaction ft = fragmentManager.q();
        ft.s(container, fragment, uniqueTag);
        if (isAddBackStack) {
            ft.h(uniqueTag);
        } else {
            popAllBackStack(fragmentManager);
        }
        ft.i();
    }


}
