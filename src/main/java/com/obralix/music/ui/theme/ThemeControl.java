/*
 * Holds the app's theme catalog and persists the user's choices through SharedPreference under
 * fixed keys. One lazily created instance owns the gradient and single-colour themes, the light
 * themes, the background-image entries and the accent-style entries. The save methods store only a
 * name, id or key, and the read methods map that stored value back to a catalog entry, falling
 * back to defaults when nothing matches. getCurrentThemeInfo resolves the active look: a stored
 * custom background id wins; otherwise getCurrentTheme tries the selected name, then a JSON entry
 * under a second key, then the remote-config default.
 */
package com.obralix.music.ui.theme;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.GsonBuilder;
import com.toh.mp3.music.player.R;
import com.obralix.music.BaseApplication;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import analytics.AdsRemoteConfig;

public class ThemeControl {
    /**
     * Background drawable per theme name, filled in an instance initializer. Only theme_0 to
     * theme_12 and single_0 have entries, so looking up any other single_ name or a light theme
     * name returns null. theme_11, the name getOldTheme builds, maps to bg_old_theme.
     */
    public static final Map<String, Integer> drawableByThemeId = new HashMap<String, Integer>() {
        {
            put("theme_0", R.drawable.bg_default_theme_0);
            put("theme_1", R.drawable.bg_default_theme_1);
            put("theme_2", R.drawable.bg_default_theme_2);
            put("theme_3", R.drawable.bg_default_theme_3);
            put("theme_4", R.drawable.bg_default_theme_4);
            put("theme_5", R.drawable.bg_default_theme_5);
            put("theme_6", R.drawable.bg_default_theme_6);
            put("theme_7", R.drawable.bg_default_theme_7);
            put("theme_8", R.drawable.bg_default_theme_8);
            put("theme_9", R.drawable.bg_default_theme_9);
            put("theme_10", R.drawable.bg_default_theme_10);
            put("theme_11", R.drawable.bg_old_theme);
            put("theme_12", R.drawable.bg_default_theme_12);

            put("single_0", R.drawable.bg_theme_color_0);
        }
    };
    /**
     * Created on the first getInstance call and reused afterwards; every catalog list below lives
     * on this one object.
     */
    private static ThemeControl instance;
    /**
     * Selectable themes, searched first by findTheme and the only list getSavedTheme searches.
     * theme_N entries pass distinct top and bottom colour resources and 0 as the last argument,
     * while single_N entries pass one colour resource for all three.
     */
    private final List<Theme> themes = new ArrayList<Theme>() {
        {
            add(new Theme("theme_0", R.color.theme_0_top, R.color.theme_0_bottom, 0));
            add(new Theme("theme_1", R.color.theme_1_top, R.color.theme_1_bottom, 0));
            add(new Theme("theme_2", R.color.theme_2_top, R.color.theme_2_bottom, 0));
            add(new Theme("theme_3", R.color.theme_3_top, R.color.theme_3_bottom, 0));
            add(new Theme("theme_4", R.color.theme_4_top, R.color.theme_4_bottom, 0));
            add(new Theme("theme_5", R.color.theme_5_top, R.color.theme_5_bottom, 0));
            add(new Theme("theme_6", R.color.theme_6_top, R.color.theme_6_bottom, 0));
            add(new Theme("theme_7", R.color.theme_7_top, R.color.theme_7_bottom, 0));
            add(new Theme("theme_8", R.color.theme_8_top, R.color.theme_8_bottom, 0));
            add(new Theme("theme_9", R.color.theme_9_top, R.color.theme_9_bottom, 0));
            add(new Theme("theme_10", R.color.theme_10_top, R.color.theme_10_bottom, 0));
            add(new Theme("theme_11", R.color.theme_11_top, R.color.theme_11_bottom, 0));
            add(new Theme("theme_12", R.color.theme_12_top, R.color.theme_12_bottom, 0));
            add(new Theme("single_0", R.color.single_corlor_0, R.color.single_corlor_0, R.color.single_corlor_0));
            add(new Theme("single_1", R.color.single_corlor_1, R.color.single_corlor_1, R.color.single_corlor_1));
            add(new Theme("single_2", R.color.single_corlor_2, R.color.single_corlor_2, R.color.single_corlor_2));
            add(new Theme("single_3", R.color.single_corlor_3, R.color.single_corlor_3, R.color.single_corlor_3));
            add(new Theme("single_4", R.color.single_corlor_4, R.color.single_corlor_4, R.color.single_corlor_4));
            add(new Theme("single_5", R.color.single_corlor_5, R.color.single_corlor_5, R.color.single_corlor_5));
            add(new Theme("single_6", R.color.single_corlor_6, R.color.single_corlor_6, R.color.single_corlor_6));
            add(new Theme("single_7", R.color.single_corlor_7, R.color.single_corlor_7, R.color.single_corlor_7));
            add(new Theme("single_8", R.color.single_corlor_8, R.color.single_corlor_8, R.color.single_corlor_8));
            add(new Theme("single_9", R.color.single_corlor_9, R.color.single_corlor_9, R.color.single_corlor_9));
            add(new Theme("single_10", R.color.single_corlor_10, R.color.single_corlor_10, R.color.single_corlor_10));
            add(new Theme("single_11", R.color.single_corlor_11, R.color.single_corlor_11, R.color.single_corlor_11));
        }
    };
    /**
     * Reachable through findTheme but not through getSavedTheme, so a remote default such as
     * theme_220 is not found by getSavedTheme and falls back to theme_1.
     */
    private final List<Theme> lightThemes = new ArrayList<Theme>() {
        {
            add(new Theme("theme_220", R.color.light_grey_fa, R.color.light_corlor_2, R.color.light_corlor_2));
            add(new Theme("theme_221", R.color.light_corlor_purple50, R.color.light_corlor_2, R.color.light_corlor_2));
            add(new Theme("single_250", R.color.light_corlor_2, R.color.light_corlor_2, R.color.light_corlor_2));
            add(new Theme("single_251", R.color.light_grey_fa, R.color.light_grey_fa, R.color.light_grey_fa));
            add(new Theme("single_252", R.color.light_corlor_purple50, R.color.light_corlor_purple50, R.color.light_corlor_purple50));
        }
    };
    /**
     * Since index starts at 1, ids 1 to 14 use the bundled drawables image_01 to image_14, and ids
     * 51 to 55 (index + 50 up to index + 54) are custom-photo slots with drawable 0. Id 0 is not
     * used here, because getCustomTheme treats a stored 0 as no selection.
     */
    private final List<ThemeCustom> customThemes = new ArrayList<ThemeCustom>() {
        {
            int index = 1;
            add(new ThemeCustom(index, false, R.drawable.image_01));
            add(new ThemeCustom(index + 1, false, R.drawable.image_02));
            add(new ThemeCustom(index + 2, false, R.drawable.image_03));
            add(new ThemeCustom(index + 3, false, R.drawable.image_04));
            add(new ThemeCustom(index + 4, false, R.drawable.image_05));
            add(new ThemeCustom(index + 5, false, R.drawable.image_06));
            add(new ThemeCustom(index + 6, false, R.drawable.image_07));
            add(new ThemeCustom(index + 7, false, R.drawable.image_08));
            add(new ThemeCustom(index + 8, false, R.drawable.image_09));
            add(new ThemeCustom(index + 9, false, R.drawable.image_10));
            add(new ThemeCustom(index + 10, false, R.drawable.image_11));
            add(new ThemeCustom(index + 11, false, R.drawable.image_12));
            add(new ThemeCustom(index + 12, false, R.drawable.image_13));
            add(new ThemeCustom(index + 13, false, R.drawable.image_14));
            add(new ThemeCustom(index + 50, true, 0));
            add(new ThemeCustom(index + 51, true, 0));
            add(new ThemeCustom(index + 52, true, 0));
            add(new ThemeCustom(index + 53, true, 0));
            add(new ThemeCustom(index + 54, true, 0));
        }
    };
    /**
     * Starts empty; findCustomTheme searches it after customThemes, so entries added through
     * getExtraCustomThemes become resolvable by id.
     */
    private final List<ThemeCustom> extraCustomThemes = new ArrayList<ThemeCustom>() {

    };
    /**
     * The key is the value written to STYLE_SELECTED. Dark keys are 2 to 13 and light keys
     * are 112 to 115, so the two ranges must not overlap, and 0 is reserved for "nothing saved".
     */
    private final List<IntSize> darkAccentStyles = new ArrayList<IntSize>() {
        {
            add(new IntSize(2, R.style.AppTheme_NoBackground_Dark_Accent2));
            add(new IntSize(3, R.style.AppTheme_NoBackground_Dark_Accent3));
            add(new IntSize(4, R.style.AppTheme_NoBackground_Dark_Accent4));
            add(new IntSize(5, R.style.AppTheme_NoBackground_Dark_Accent5));
            add(new IntSize(6, R.style.AppTheme_NoBackground_Dark_Accent6));
            add(new IntSize(7, R.style.AppTheme_NoBackground_Dark_Accent7));
            add(new IntSize(8, R.style.AppTheme_NoBackground_Dark_Accent8));
            add(new IntSize(9, R.style.AppTheme_NoBackground_Dark_Accent9));
            add(new IntSize(10, R.style.AppTheme_NoBackground_Dark_Accent10));
            add(new IntSize(11, R.style.AppTheme_NoBackground_Dark_Accent11));
            add(new IntSize(12, R.style.AppTheme_NoBackground_Dark_Accent12));
            add(new IntSize(13, R.style.AppTheme_NoBackground_Dark_Accent13));

        }
    };
    private final List<IntSize> lightAccentStyles = new ArrayList<IntSize>() {
        {
            add(new IntSize(112, R.style.AppTheme_NoBackground_Light_Accent2));
            add(new IntSize(113, R.style.AppTheme_NoBackground_Light_Accent3));
            add(new IntSize(114, R.style.AppTheme_NoBackground_Light_Accent4));
            add(new IntSize(115, R.style.AppTheme_NoBackground_Light_Accent5));

        }
    };

    /**
     * Overwrites the stored default with the current remote-config value, whereas
     * getDefaultThemeId only fills the preference when it is empty.
     */
    public static void saveDefaultTheme() {
        SharedPreference.setString(BaseApplication.getInstance(), "PREF_DEFAULT_THEME_ID", AdsRemoteConfig.getInstance().getDefaultTheme());
    }

    public static int getColor(Context context, int resID) {
        return ContextCompat.getColor(context, resID);
    }

    public static Theme getSavedTheme() {
        // Matches only against themes, by exact name. An empty id, or one found only in
        // lightThemes or nowhere, yields a fresh theme_1 object rather than a list entry.
        String defaultThemeId = getDefaultThemeId();
        if (!TextUtils.isEmpty(defaultThemeId))
            for (Theme theme : getInstance().themes) {
                if (theme.name.equals(defaultThemeId))
                    return theme;
            }
        return new Theme("theme_1", R.color.theme_1_top, R.color.theme_1_bottom, 0);
    }

    public static String getDefaultThemeId() {
        // When the preference is empty, the id comes from remote config and is written back, so
        // later calls return the stored value even if remote config changes. If remote config also
        // gives an empty string, that is stored and the next call asks again.
        String defaultThemeId = SharedPreference.getString(BaseApplication.getInstance(), "PREF_DEFAULT_THEME_ID", "");
        if (defaultThemeId.isEmpty()) {
            defaultThemeId = AdsRemoteConfig.getInstance().getDefaultTheme();
            SharedPreference.setString(BaseApplication.getInstance(), "PREF_DEFAULT_THEME_ID", defaultThemeId);
        }
        DebugLog.logd("DefaultThemeId: " + defaultThemeId);
        return defaultThemeId;
    }

    /**
     * getSavedTheme and all callers reach the catalog lists through this single shared object.
     */
    public static ThemeControl getInstance() {
        if (instance == null) {
            instance = new ThemeControl();
        }
        return instance;
    }

    public static Theme getOldTheme() {
        return new Theme("theme_11", R.color.theme_11_top, R.color.theme_11_bottom, 0);
    }

    /**
     * Linear search by exact name, themes before lightThemes; the names in both lists are
     * distinct, so the order affects only cost. A null result is turned into the saved default by
     * getCurrentTheme.
     */
    private Theme findTheme(String name) {
        for (Theme theme : themes)
            if (theme.name.equals(name))
                return theme;

        for (Theme theme : lightThemes)
            if (theme.name.equals(name))
                return theme;

        return null;
    }

    /**
     * Builds a fresh single_0 object on each call, with the same colour resources as the single_0
     * list entry.
     */
    public static Theme getSingleDefaultTheme() {
        return new Theme("single_0", R.color.single_corlor_0, R.color.single_corlor_0, R.color.single_corlor_0);
    }

    /**
     * Substring test, so single_0 to single_11 and single_250 to single_252 match; a null name
     * returns false instead of throwing.
     */
    public static boolean isSingleTheme(Theme theme) {
        return theme.name != null && theme.name.contains("single");
    }

    /**
     * Also a substring test, so the light entries theme_220 and theme_221 match too; no catalog
     * name matches both this and isSingleTheme.
     */
    public static boolean isThemeColorTheme(Theme theme) {
        return theme.name != null && theme.name.contains("theme");
    }

    /**
     * Clears both selections. Custom id 0 makes getCustomTheme return null, and the null name
     * sends getCurrentTheme to its fallback branch when that key reads back as null.
     */
    public static void resetSelection() {
        SharedPreference.setInt(BaseApplication.getInstance(), "com.toh.mp3.music.playerTHEME_CUSTOM_SELECTED", 0);
        SharedPreference.setString(BaseApplication.getInstance(), "com.toh.mp3.music.playerNEW_THEME_NEWSELECTED", null);
    }

    /**
     * These getters return the live lists, so a caller's changes alter the catalog that every
     * lookup on this instance uses.
     */
    public List<IntSize> getDarkAccentStyles() {
        return darkAccentStyles;
    }

    public List<Theme> getThemes() {
        return themes;
    }

    public List<ThemeCustom> getCustomThemes() {
        return customThemes;
    }

    public List<IntSize> getLightAccentStyles() {
        return lightAccentStyles;
    }

    public List<Theme> getLightThemes() {
        return lightThemes;
    }

    public List<ThemeCustom> getExtraCustomThemes() {
        return extraCustomThemes;
    }

    /**
     * A stored custom id that resolves wins. An id found in neither custom list, for example 20,
     * makes findCustomTheme return null, and the colour theme is used instead.
     */
    public ThemeItem getCurrentThemeInfo() {
        ThemeCustom customTheme = ThemeControl.getInstance().getCustomTheme();
        return customTheme == null ? ThemeControl.getInstance().getCurrentTheme() : customTheme;

    }

    public ThemeCustom getCustomTheme() {
        int resource = SharedPreference.getInt(BaseApplication.getInstance(), "com.toh.mp3.music.playerTHEME_CUSTOM_SELECTED", 0);
        return resource != 0 ? findCustomTheme(resource) : null;
    }

    public IntSize getCurrentStyle() {
        // Used when nothing is stored (key 0) or the stored key matches no entry, for example 50.
        // It is a new key-2 object with the same style as the first dark entry, not that entry
        // itself.
        IntSize currentStyle = new IntSize(2, R.style.AppTheme_NoBackground_Dark_Accent2);
        int selectedStyle = SharedPreference.getInt(BaseApplication.getInstance(), "STYLE_SELECTED", 0);
        if (selectedStyle != 0) {
            // Dark styles are searched before light ones; the key ranges are disjoint, so at most
            // one list can match.
            for (IntSize style : darkAccentStyles) {
                if (style.key == selectedStyle) {
                    return style;
                }
            }

            for (IntSize style : lightAccentStyles) {
                if (style.key == selectedStyle) {
                    return style;
                }
            }
        }
        return currentStyle;
    }

    public Theme getCurrentTheme() {
        String selectedName = SharedPreference.getString(BaseApplication.getInstance(), "com.toh.mp3.music.playerNEW_THEME_NEWSELECTED", null);

        Theme theme = null;

        // Resolution order: the saved name under the new key, else the JSON under the other key,
        // else the remote-config default via getSavedTheme.
        if (selectedName != null)
            theme = findTheme(selectedName);
        else {
            // Older versions stored the selected theme as JSON under this key
            String theKey = "com.toh.mp3.music.playerTHEME_NEWSELECTED";
            String jsonObject = SharedPreference.getString(BaseApplication.getInstance(), theKey, null);
            if (jsonObject != null) {
                // Only the parsed name is used, and the returned object is the catalog entry with
                // that name, so its colour resources come from the current lists.
                theme = findTheme(new GsonBuilder().create().fromJson(jsonObject, Theme.class).name);
            } else {
                theme = getSavedTheme();
            }
        }


        // A stored name that matches no entry, for example "theme_99", lands here and falls back
        // to the default theme.
        if (theme == null) {
            theme = getSavedTheme();
        }

        return theme;
    }

    public Object getDefaultId() {
        return null;
    }

    /**
     * Returns the first entry whose id matches, checking customThemes and then extraCustomThemes,
     * or null.
     */
    public ThemeCustom findCustomTheme(int customThemeId) {
        for (ThemeCustom themeCus : customThemes) {

            if (themeCus.id == customThemeId) {
                return themeCus;
            }
        }

        for (ThemeCustom themeCus : extraCustomThemes) {
            if (themeCus.id == customThemeId) {
                return themeCus;
            }

        }

        return null;
    }

    /**
     * Clears only the custom background and keeps the selected theme name, so getCurrentThemeInfo
     * falls back to that theme.
     */
    public void resetCustomTheme() {
        SharedPreference.setInt(BaseApplication.getInstance(), "com.toh.mp3.music.playerTHEME_CUSTOM_SELECTED", 0);
    }

    /**
     * Only the key is persisted, and getCurrentStyle maps it back to a list entry.
     */
    public void saveStyle(IntSize themeId) {
        SharedPreference.setInt(BaseApplication.getInstance(), "STYLE_SELECTED", themeId.key);
    }

    /**
     * Persists just the id; if that id is later absent from both custom lists, it reads back as no
     * custom theme.
     */
    public void saveCustomTheme(ThemeCustom themeId) {
        SharedPreference.setInt(BaseApplication.getInstance(), "com.toh.mp3.music.playerTHEME_CUSTOM_SELECTED", themeId.id);

    }

    /**
     * Persists only the name, which getCurrentTheme resolves through findTheme, so it takes effect
     * only if it names an entry in themes or lightThemes.
     */
    public void saveTheme(Theme theme) {
        SharedPreference.setString(BaseApplication.getInstance(), "com.toh.mp3.music.playerNEW_THEME_NEWSELECTED", theme.name);
    }
}
