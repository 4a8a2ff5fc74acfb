/*
 * Keeps per-widget blur settings (id, opacity, round flag) as one JSON array in a single shared
 * preference entry. Each method parses the whole array with Gson and finds entries by id; the
 * writing methods then save the full list back, so each change rewrites the settings of every
 * widget. When nothing is stored, Gson returns null and Arrays.asList throws, and the catch blocks
 * turn this into an empty list or the default value.
 */
package app.widget2;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obralix.music.data.models.WidgetBlur;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WidgetBlurStore {
    /**
     * Created lazily on the first getInstance call; the method is synchronized so that concurrent
     * first calls share one instance.
     */
    private static WidgetBlurStore instance;

    public static synchronized WidgetBlurStore getInstance() {
        if (instance == null) {
            instance = new WidgetBlurStore();
        }
        return instance;
    }

    public void removeWidgets(Context context, int[] mAppWidgetIds) {
        Gson gson = new GsonBuilder().create();
        List<WidgetBlur> widgets = new ArrayList<>();
        try {
            String convert = SharedPreference.getString(context, "com.toh.mp3.music.playerNEW_WIDGET_SELECTED2", null);
            widgets.addAll(Arrays.asList(gson.fromJson(convert, WidgetBlur[].class)));

            for (int i = 0; i < mAppWidgetIds.length; i++) {
                // Removing inside the for-each is followed at once by break, which avoids a
                // ConcurrentModificationException; only the first entry matching each id is
                // removed.
                for (WidgetBlur widget : widgets) {
                    if (widget.id == mAppWidgetIds[i]) {
                        widgets.remove(widget);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The write happens even after a failed read, in which case an empty array replaces
        // whatever was stored.
        String convert = gson.toJson(widgets);
        SharedPreference.setString(context, "com.toh.mp3.music.playerNEW_WIDGET_SELECTED2", convert);
    }

    /**
     * Returns the first stored entry with this id, parsed fresh on each call, so changes to it
     * persist only through saveWidgetBlur; a missing id or a parse failure gives opacity 0.5 and a
     * flag that is not round.
     */
    public WidgetBlur getWidgetBlur(Context context, int widgetId) {
        Gson gson = new GsonBuilder().create();
        try {
            String convert = SharedPreference.getString(context, "com.toh.mp3.music.playerNEW_WIDGET_SELECTED2", null);
            List<WidgetBlur> widgets = Arrays.asList(gson.fromJson(convert, WidgetBlur[].class));
            for (WidgetBlur widget : widgets) {
                if (widget.id == widgetId) {
                    return widget;
                }
            }
        } catch (Exception ignored) {

        }

        return new WidgetBlur(widgetId, 0.5F, false);
    }

    public void saveWidgetBlur(Context context, WidgetBlur widget) {
        Gson gson = new GsonBuilder().create();
        List<WidgetBlur> widgets = new ArrayList<>();
        boolean isUpdate = false;
        try {
            String convert = SharedPreference.getString(context, "com.toh.mp3.music.playerNEW_WIDGET_SELECTED2", null);
            widgets.addAll(Arrays.asList(gson.fromJson(convert, WidgetBlur[].class)));

            // An existing entry is updated in place by copying only opacity and isRound; otherwise
            // the passed object itself is appended, and after a failed read it becomes the only
            // stored entry.
            for (WidgetBlur w : widgets) {
                if (widget.id == w.id) {
                    isUpdate = true;
                    w.opacity = widget.opacity;
                    w.isRound = widget.isRound;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isUpdate) {
            widgets.add(widget);
        }

        String convert = gson.toJson(widgets);
        SharedPreference.setString(context, "com.toh.mp3.music.playerNEW_WIDGET_SELECTED2", convert);
    }

    public void updateWidgetBlurs(Context context, int[] mAppWidgetIds, WidgetBlur widget) {
        Gson gson = new GsonBuilder().create();
        List<WidgetBlur> widgets = new ArrayList<>();
        try {
            String convert = SharedPreference.getString(context, "com.toh.mp3.music.playerNEW_WIDGET_SELECTED2", null);
            // If this read fails, the list starts empty and only these ids are written.
            try {
                widgets.addAll(Arrays.asList(gson.fromJson(convert, WidgetBlur[].class)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // All ids are applied with one read and one write; the passed widget's own id is
            // ignored and only its opacity and isRound are copied. A repeated id finds the entry
            // added for its first occurrence, so no duplicate is created.
            for (int i = 0; i < mAppWidgetIds.length; i++) {
                boolean isUpdate = false;
                for (WidgetBlur w : widgets) {
                    if (w.id == mAppWidgetIds[i]) {
                        isUpdate = true;
                        w.opacity = widget.opacity;
                        w.isRound = widget.isRound;
                        break;
                    }
                }

                if (!isUpdate) {
                    widgets.add(new WidgetBlur(mAppWidgetIds[i], widget.opacity, widget.isRound));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String convert = gson.toJson(widgets);
        SharedPreference.setString(context, "com.toh.mp3.music.playerNEW_WIDGET_SELECTED2", convert);
    }
}
