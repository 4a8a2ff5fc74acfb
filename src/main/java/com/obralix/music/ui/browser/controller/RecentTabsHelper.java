/*
 * Persists the browser's open tab list and selected tab index in shared preferences, the list as a
 * Gson JSON array under one key and the index as an int under another. saveTabs writes both
 * together, setSelectedTab updates only the index, and loadTabs and getSelectedTab read them back
 * separately.
 */
package com.obralix.music.ui.browser.controller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import com.obralix.music.data.models.RecentTabItem;

public class RecentTabsHelper {

    public static List<RecentTabItem> loadTabs(Context context) {
        try {
            // The "[]" default makes a first run with nothing saved parse to an empty list.
            String listRecent = SharedPreference.getString(context, "pref_browser_current_tabs", "[]");
            return new Gson().fromJson(listRecent, new TypeToken<List<RecentTabItem>>() {
            }.getType());
        } catch (Exception ex) {
            // Unreadable JSON is logged and falls through to a new empty list, so a corrupt value
            // does not stop the browser from opening.
            DebugLog.loge(ex);
        }
        return new ArrayList<>();
    }

    public static int getSelectedTab(Context context) {
        return SharedPreference.getInt(context, "pref_browser_current_tab_selected", 0);
    }

    public static void saveTabs(Context context, List<RecentTabItem> items, int selectedTab) {
        try {
            // Both values are written inside one try, so an exception while serializing skips the
            // index write as well.
            SharedPreference.setString(context, "pref_browser_current_tabs", new Gson().toJson(items));
            SharedPreference.setInt(context, "pref_browser_current_tab_selected", selectedTab);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    public static void setSelectedTab(Context context, int selectedTab) {
        SharedPreference.setInt(context, "pref_browser_current_tab_selected", selectedTab);
    }
}
