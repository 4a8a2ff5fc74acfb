/*
 * A final subclass of AdListenerRegistry that declares no members of its own.
 */
package com.obralix.ads.wrapper;

public final class InterstitialAdWrapper extends AdListenerRegistry {
}
