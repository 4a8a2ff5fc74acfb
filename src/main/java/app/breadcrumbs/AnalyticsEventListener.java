package app.breadcrumbs;

import android.os.Bundle;

/**
 * Implementations receive events from Firebase Analytics.
 */
public interface AnalyticsEventListener {

  /**
   * Called with the event name and parameter values when a Firebase Analytics event occurs.
   *
   * @param name The event name.
   * @param bundle The event params.
   */
  void onEvent(String name, Bundle bundle);
}
