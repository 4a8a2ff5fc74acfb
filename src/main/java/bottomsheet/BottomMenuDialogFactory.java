/*
 * Static wrappers that open the common bottom menu dialog with the given options, from either an
 * activity or a FragmentManager.
 */
package bottomsheet;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.obralix.music.utils.bottommenu.BottomMenuOptions;
import com.obralix.music.utils.bottommenu.ui.CommonBottomMenuDialog;

/**
 * Both methods return whatever CommonBottomMenuDialog.show returns; one takes an activity, the
 * other a FragmentManager.
 */
public class BottomMenuDialogFactory {

    /**
     * Arguments are passed straight through without null checks.
     */
    public static CommonBottomMenuDialog createForActivity(AppCompatActivity activity, BottomMenuOptions options) {
        return CommonBottomMenuDialog.show(activity, options);
    }

    public static CommonBottomMenuDialog createForFragment(FragmentManager fragmentManager, BottomMenuOptions options) {
        return CommonBottomMenuDialog.show(fragmentManager, options);
    }
}
