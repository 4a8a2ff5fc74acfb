package com.obralix.music.ui.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obralix.music.StartApp;
import com.toh.mp3.music.player.R;

/** The settings tab as the user reaches it: the app started, then the "More" bottom tab. */
public final class SettingsScreen {
    private SettingsScreen() {
    }

    public static StartApp.Host open() {
        StartApp.Host host = new StartApp.Host(true);
        host.launch(null);
        host.step("tap:tv_tab_more");
        host.step("wait:1500");
        for (int i = 0; i < 10 && !shown(host, R.id.root_scroll_view); i++) {   // still starting up: the user taps again
            host.step("tap:tv_tab_more");
            host.step("wait:1000");
        }
        return host;
    }

    static boolean shown(StartApp.Host host, int id) {
        View v = host.top().findViewById(id);
        return v != null && v.isShown();
    }

    /** Scrolls the settings list to the row showing this text and taps it, as a user does. */
    public static void tapRow(StartApp.Host host, String text) {
        View row = find(host.top().getWindow().getDecorView(), text);
        for (int i = 0; i < 60 && row == null; i++) {   // the tab's rows are inflated off the main thread
            android.os.SystemClock.sleep(200);
            host.step("wait:500");
            row = find(host.top().getWindow().getDecorView(), text);
        }
        host.step("scroll:" + text);
        host.step("tap:" + text);
    }

    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }
}
