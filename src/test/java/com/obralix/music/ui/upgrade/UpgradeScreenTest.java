/*
 * Opens Get Pro version from the More tab and checks that the upgrade container shows while the
 * premium container is gone. A tap on the one-time payment must leave the premium manager
 * reporting not premium and ads still due, with no store to complete the purchase. The close
 * button must then take the upgrade container off the screen.
 */
package com.obralix.music.ui.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.obralix.music.StartApp;
import com.obralix.music.utils.AdsUtils;
import com.toh.mp3.music.player.R;
import com.util.lib.billing.PremiumManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** Settings > Get Pro: the upgrade panel shows; with no store nothing is bought and the user stays unpaid. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class UpgradeScreenTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void upgradeScreenShowsAndStaysUnpaid() throws InterruptedException {
        host = new StartApp.Host(true);
        host.launch(null);
        host.step("tap:tv_tab_more");
        host.step("wait:1500");
        host.step("tap:Get Pro version");
        Activity a = host.top();
        View upgrade = a.findViewById(R.id.container_upgrade);
        // The screen dump is the failure message, showing what opened instead.
        assertTrue(host.screen(), upgrade != null && upgrade.isShown());
        assertEquals(View.GONE, a.findViewById(R.id.container_premium).getVisibility());
        host.step("tap:btn_one_time_payment");
        // Two seconds of looper time let the purchase attempt end before the state is read.
        host.step("wait:2000");
        assertFalse(PremiumManager.Companion.getInstance(a).isPremium());
        assertTrue(AdsUtils.shouldShowAds(a));
        Thread.sleep(500); // MusicUtils.allowClick spaces taps by wall-clock time, which wait: does not move
        host.step("tap:fl_close");
        // Once the panel is closed, its id no longer appears in the screen dump.
        assertFalse(host.screen().contains("container_upgrade"));
    }
}
