/*
 * Helpers that clear a FragmentManager's back stack and replace the fragment shown in a container.
 */
package com.obralix.music.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentUtils2 {
    public static void popAllBackStack(FragmentManager manager) {
        // Each immediate pop shrinks the count the loop compares against, so the loop can stop
        // early. With 4 entries, it pops at i=0 (3 left) and i=1 (2 left), then stops at i=2. The
        // inclusive pop with a null name then removes every remaining entry.
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStackImmediate();
        }
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Returns without a transaction once the state is saved. Without a back stack entry, popAllBackStack
     * runs before the commit.
     */
    public static void showFragment(final Fragment fragment, final boolean isAddBackStack, String uniqueTag, final FragmentManager fragmentManager, int container) {
        if (fragmentManager.isStateSaved()) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // One tag names both the fragment and, when one is added, its back stack entry.
        ft.replace(container, fragment, uniqueTag);
        if (isAddBackStack) {
            ft.addToBackStack(uniqueTag);
        } else {
            popAllBackStack(fragmentManager);
        }
        ft.commit();
    }


}
