package com.util.lib.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With no Play Store to answer, billing stays unpaid: the calls the main screen and the upgrade
 * screen make (register, queryPurchases, addListener, reset, getProductDetails) leave premium off.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingUnpaidTest {
    @Test
    public void noStoreKeepsPremiumLocked() {
        Context context = RuntimeEnvironment.getApplication();
        BillingManager billing = BillingManager.getInstance(context);
        billing.register(1);
        BillingManager.getInstance(context.getApplicationContext()).queryPurchases();
        billing.addListener(null);
        billing.reset();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(billing.getProductDetails("com.toh.mp3.music.player.pro"));
        assertFalse(billing.hasProductDetails());
        assertFalse(PremiumManager.getInstance(context).isPremium());
        billing.unregister(1);
    }
}
