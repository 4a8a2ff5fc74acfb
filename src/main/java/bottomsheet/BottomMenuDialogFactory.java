package bottomsheet;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.w_2;

import com.obralix.music.utils.bottommenu.BottomMenuOptions;
import com.obralix.music.utils.bottommenu.ui.CommonBottomMenuDialog;

/**
 * Both methods return whatever CommonBottomMenuDialog.show returns; one takes an activity, the
 * other a w_2.
 */
public class BottomMenuDialogFactory {

    public static CommonBottomMenuDialog createForActivity(AppCompatActivity activity, BottomMenuOptions options) {
        return CommonBottomMenuDialog.show(activity, options);
    }

    public static CommonBottomMenuDialog createForFragment(w_2 fragmentManager, BottomMenuOptions options) {
        return CommonBottomMenuDialog.show(fragmentManager, options);
    }
}
