/*
 * Declares one k6.d_2 built from a name and the value 1, plus a one-element array holding it.
 */
package app.ipc;

public final class TelemetryFeatures {
    public static final k6.d_2 CLIENT_TELEMETRY_FEATURE = new k6.d_2("CLIENT_TELEMETRY", 1L);
    public static final k6.d_2[] TELEMETRY_FEATURES = {CLIENT_TELEMETRY_FEATURE};
}
