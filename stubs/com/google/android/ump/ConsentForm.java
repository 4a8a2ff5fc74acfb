// Stand-in for com.google.android.ump.ConsentForm (User Messaging Platform; not served on Maven Central):
// a loaded consent form (the stand-in never loads one).
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    void show(Activity activity, OnConsentFormDismissedListener listener);
}
