/*
 * Handler on the given Looper that passes each message to a MessageReceiver held only through a
 * weak reference, so queued messages do not keep the receiver reachable. Once the receiver has
 * been collected, messages are dropped with no effect.
 */
package com.obralix.music.services.music;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler<T extends WeakHandler.MessageReceiver> extends Handler {
    private WeakReference<T> target; // Held weakly so the receiver can be garbage collected

    public WeakHandler(T receiver, Looper looper) {
        super(looper);
        target = new WeakReference<>(receiver);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageReceiver receiver = target.get();
        if (receiver != null) {
            try {
                receiver.onMessage(msg);

            } catch (Throwable ignore) {
                if (receiver instanceof Context) {
                }
            }

        }
    }

    /**
     * Implemented by the owner; onMessage runs on the handler's looper thread.
     */
    public interface MessageReceiver {
        void onMessage(Message msg);
    }
}
