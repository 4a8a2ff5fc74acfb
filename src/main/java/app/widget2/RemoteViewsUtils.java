package app.widget2;

import android.annotation.SuppressLint;
import android.widget.RemoteViews;

/**
 * Copies {@link RemoteViews} objects through the copy constructor.
 */
public final class RemoteViewsUtils {

    /**
     * Lint is suppressed here; callers check for API 28, where this constructor appears.
     */
    @SuppressLint("NewApi")
    public static RemoteViews copy(RemoteViews remoteViews) {
        return new RemoteViews(remoteViews);
    }
}
