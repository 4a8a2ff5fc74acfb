/*
 * Static entry points for consent state and form loading. Both route through the object returned
 * by consent_sdk.a_2.a(context): getConsentInformation returns its b(), and loadConsentForm passes
 * both listeners to b() on its c().
 */
package consent;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import com.google.android.ump.ConsentInformation;

public final class UserMessagingPlatform {

    @RecentlyNonNull
    public static ConsentInformation getConsentInformation(@RecentlyNonNull Context context) {
        return com.google.android.gms.internal.consent_sdk.a_2.a(context).b();
    }

    public static void loadConsentForm(@RecentlyNonNull Context context, @RecentlyNonNull OnConsentFormLoadedListener onConsentFormLoadedListener, @RecentlyNonNull OnConsentFormFailedListener onConsentFormFailedListener)  {
            com.google.android.gms.internal.consent_sdk.a_2.a(context).c().b(onConsentFormLoadedListener,onConsentFormFailedListener);
    }

    /**
     * Receives the loader on success; OnConsentFormFailedListener receives a FormError instead.
     */
    public interface OnConsentFormLoadedListener {

        void onConsentFormLoaded(@RecentlyNonNull ConsentFormLoader consentFormLoader);

    }

    public interface OnConsentFormFailedListener {

        void onConsentFormFailed(@RecentlyNonNull FormError formError);

    }

}
