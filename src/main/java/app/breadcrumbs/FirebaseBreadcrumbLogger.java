/*
 * Turns each analytics event into a JSON string with a fixed prefix and passes it to the listener
 * most recently registered through a(...). Events that arrive before any registration are dropped.
 * If an event cannot be serialized, a warning is logged and the event is discarded.
 */
package app.breadcrumbs;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import app.crashlytics.report.g_2;

public class FirebaseBreadcrumbLogger implements AnalyticsEventListener, w8.b_2 {
    private static final String APP_BREADCRUMB_KEY = "$A$:";

    private w8.a_2 listener;


    /**
     * Builds {"name": name, "parameters": {...}}, copying every bundle key and its raw value into
     * the nested object; an empty bundle gives an empty parameters object.
     */
    private static String buildEventJson(String name, Bundle bundle) throws JSONException {
        JSONObject root = new JSONObject();
        JSONObject parameters = new JSONObject();
        for (String key : bundle.keySet()) {
            parameters.put(key, bundle.get(key));
        }

        root.put("name", name);
        root.put("parameters", parameters);

        return root.toString();
    }

    @Override
    public void a(w8.a_2 newListener) {
        listener = newListener;
        g_2.f().b("Registered Firebase Analytics event receiver for breadcrumbs");
    }

    @Override
    public void onEvent(String name, Bundle bundle) {
        // Reads the field once, so the null check and the call use the same listener even if
        // a(...) swaps it in between.
        w8.a_2 currentListener = listener;
        if (currentListener != null) {
            try {
                String breadcrumbMessage = buildEventJson(name, bundle);
                currentListener.a(APP_BREADCRUMB_KEY + breadcrumbMessage);
            } catch (JSONException firebaseEx) {
                g_2.f().k("Unable to serialize Firebase Analytics event to breadcrumb.");
            }
        }
    }
}
