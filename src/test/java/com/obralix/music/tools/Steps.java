package com.obralix.music.tools;

import com.obralix.music.StartApp;
import com.obralix.music.ui.AudioLibraryFixture;
import com.obralix.music.ui.settings.SettingsScreen;

import org.robolectric.RuntimeEnvironment;

/**
 * Taps as a user does, who waits until the view is on screen: pages and sheets that the app inflates on
 * background threads may need real time to show when the machine is busy.
 */
final class Steps {
    private Steps() {
    }

    private static String lastWhat;

    /**
     * Waits (up to 10 s) until the screen shows the id or text, then taps it; when it doesn't show, taps the last
     * thing again, as a user does whose tap went unanswered, and waits 20 s more.
     */
    static void tap(StartApp.Host host, String what) throws InterruptedException {
        for (int i = 0; i < 300 && !shown(host.screen(), what); i++) {
            if (i == 100 && lastWhat != null && shown(host.screen(), lastWhat)) AudioLibraryFixture.tap(host, lastWhat);
            Thread.sleep(100);
            host.step("wait:50");
        }
        lastWhat = what;
        AudioLibraryFixture.tap(host, what);   // the start taps at a person's pace
    }

    /** Waits until the settings list holds the row, then scrolls to it and taps it. */
    static void row(StartApp.Host host, String text) throws InterruptedException {
        for (int i = 0; i < 100 && SettingsScreen.find(host.top().getWindow().getDecorView(), text) == null; i++) {
            Thread.sleep(100);
            host.step("wait:50");
        }
        SettingsScreen.tapRow(host, text);
    }

    /** Waits (up to 30 s: scans and searches run on background threads) until the screen shows, or no longer shows, the text. */
    static String await(StartApp.Host host, String text, boolean shown) throws InterruptedException {
        for (int i = 0; i < 300 && host.screen().contains(text) != shown; i++) {
            Thread.sleep(100);
            host.step("wait:50");
        }
        return host.screen();
    }

    /** The app's text for a string resource, as the screen shows it. */
    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    private static boolean shown(String screen, String what) {
        return screen.contains("#" + what) || screen.contains("\"" + what);
    }
}
