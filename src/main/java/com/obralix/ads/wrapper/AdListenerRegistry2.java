/*
 * Static register and unregister hooks for AdEventListener; neither method body keeps or changes
 * any state.
 */
package com.obralix.ads.wrapper;

public final class AdListenerRegistry2 {
    public static void registerListener(AdEventListener listener) {
    }

    public static void unregisterListener(AdEventListener listener) {
    }
}
