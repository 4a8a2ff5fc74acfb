/*
 * Exposes a single static prepare() method with an empty body.
 */
package com.obralix.music.data.notification.suggest;

public final class SuggestNotifier {

    public static void prepare() {
    }
}
