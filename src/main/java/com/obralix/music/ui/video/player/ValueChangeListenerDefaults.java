/*
 * Forwards to onChange, filling an omitted old value from a bit mask.
 */
package com.obralix.music.ui.video.player;

public final class ValueChangeListenerDefaults {

    public static void onChange(ValueChangeListener valueChangeListener, int key,
             Object oldValue, int mask, Object reserved) {
        if (reserved != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onChange");
        }
        // Bit 2 set means oldValue was omitted, so null is passed; mask 2 with "a" still sends
        // null.
        valueChangeListener.onChange(key, (mask & 2) != 0 ? null : oldValue);
    }
}
