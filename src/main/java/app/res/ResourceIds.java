/*
 * Holds two int resource ids that are assigned in a static block rather than as compile-time
 * constants.
 */
package app.res;

public final class ResourceIds {
  public static final int RESOURCE_ID_FIRST;

  public static final int RESOURCE_ID_SECOND;

  static {
    RESOURCE_ID_FIRST = 2130771986;

    RESOURCE_ID_SECOND = 2130771987;
  }
}
