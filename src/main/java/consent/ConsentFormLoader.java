/*
 * Contract for loading a consent form against an Activity and reporting the outcome through
 * OnDismissListener, whose FormError argument carries no non-null annotation.
 */
package consent;

import android.app.Activity;

import androidx.annotation.RecentlyNonNull;

public interface ConsentFormLoader {

    void load(@RecentlyNonNull Activity activity, @RecentlyNonNull OnDismissListener onDismissListener);

    public static interface OnDismissListener {

        void onDismissed(FormError formError);
    }

}
