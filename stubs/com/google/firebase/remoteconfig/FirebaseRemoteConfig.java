// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config): the real one
// needs an initialised FirebaseApp (google-services configuration) and the Firebase backend. This one
// serves the in-app defaults set with setDefaultsAsync (an XML <defaultsMap> resource) and its fetch
// fails, as it does offline.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Reads entries of the form {@code <entry><key>k</key><value>v</value></entry>}.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        read.put(key, value != null ? value : "");
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (defaults) {
            defaults.clear();
            defaults.putAll(read);
        }
        return Tasks.forResult(null);
    }

    /**
     * No backend is reachable: the task fails and the defaults stay active.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forException(new IOException("Remote Config backend unreachable (minimum fetch interval "
                + settings.getMinimumFetchIntervalInSeconds() + " s)"));
    }

    private String value(String key) {
        synchronized (defaults) {
            return defaults.get(key);
        }
    }

    public String getString(String key) {
        String v = value(key);
        return v != null ? v : "";
    }

    public boolean getBoolean(String key) {
        String v = value(key);
        if (v == null) return false;
        String s = v.toLowerCase(Locale.ROOT);
        // Firebase also reads "t" as true when it turns a string into a boolean, but this stub
        // returns false for "t".
        return s.equals("true") || s.equals("1") || s.equals("yes") || s.equals("on") || s.equals("y");
    }

    public long getLong(String key) {
        String v = value(key);
        if (v == null) return 0L;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
