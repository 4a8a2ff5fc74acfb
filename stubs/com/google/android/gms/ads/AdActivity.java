// Stand-in for com.google.android.gms.ads.AdActivity (Google Mobile Ads SDK): the activity that shows
// full-screen ads; the app only checks for it, and the stand-in network never starts it.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
