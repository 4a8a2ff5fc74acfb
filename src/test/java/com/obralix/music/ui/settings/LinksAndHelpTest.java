package com.obralix.music.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obralix.music.StartApp;
import com.obralix.music.ui.main.AbsMainActivity;
import com.sun.net.httpserver.HttpServer;

import locale.LocaleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Language (the main screen rebuilt in it), FAQ with search, and the rate / share / feedback / more-apps links of the
 * settings tab; more apps asks the host named by the local setting "moreapps.url" (here a server on this machine) for
 * the developer page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class LinksAndHelpTest {
    private StartApp.Host host;
    private HttpServer server;

    @After
    public void close() {
        if (host != null) host.close();
        if (server != null) server.stop(0);
        System.clearProperty("moreapps.url");
    }

    @Test
    public void languageFaqAndLinks() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/moreapp.php", exchange -> {
            byte[] body = "{\"moreApps\":\"developer?id=Local+Studio\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("moreapps.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        host = SettingsScreen.open();

        Activity before = host.top();
        SettingsScreen.tapRow(host, "Language");
        host.step("tap:Deutsch");
        assertEquals("de", LocaleManager.getCurrentLanguage());
        // the main screen is rebuilt in the saved locale (its texts stay English: no translations)
        Activity main = host.top();
        assertTrue(String.valueOf(main), main instanceof AbsMainActivity && main != before);
        assertEquals("de", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        host.step("wait:500");
        if (host.screen().contains("#tv_welcome")) host.step("tap:Ok");   // the rebuilt screen offers its theme setup once

        SettingsScreen.tapRow(host, "FAQs");
        String faq = host.screen();
        assertTrue(faq, faq.contains("How do I add new songs I copied to my phone?") && faq.contains("Tools"));
        host.step("tap:btnSearch");
        host.step("type:Search questions=ringtone");
        host.step("wait:500");
        String found = host.screen();
        assertFalse(found, found.contains("How do I add new songs I copied to my phone?"));
        assertTrue(found, found.contains("How do I make a ringtone from a song?"));
        host.step("back");
        host.step("back");

        assertTrue(opened("Rate us").contains("market://details"));
        assertTrue(opened("Share app").contains("android.intent.action.CHOOSER"));
        assertTrue(opened("Feedback").contains("android.intent.action.CHOOSER"));
        String more = opened("More apps");
        assertTrue(more, more.contains("market://developer"));
    }

    /** What the host reports while the row is tapped (intents that open outside the app). */
    private String opened(String row) {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            SettingsScreen.tapRow(host, row);
            host.step("wait:3000");
        } finally {
            System.setOut(out);
        }
        return seen.toString();
    }
}
