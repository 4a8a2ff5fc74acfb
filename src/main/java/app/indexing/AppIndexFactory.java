/*
 * Lazily builds a u6.b_2 as the shared AppIndexFactory and caches it through a WeakReference. The
 * synchronized getInstance rebuilds it only after the previous one has been garbage collected.
 */
package app.indexing;

import android.content.Context;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import m6.n_2;

public abstract class AppIndexFactory {
    private static WeakReference instanceRef = null;

    public static synchronized AppIndexFactory getInstance(Context context) {
        n_2.l(context);
        Reference ref = instanceRef;
        AppIndexFactory factory;
        if (ref == null) {
            factory = null;
        } else {
            factory = (AppIndexFactory) ref.get();
        }
        if (factory == null) {
            // Passing the application context keeps the cached factory from holding the caller's
            // Activity or Service.
            Context applicationContext = context.getApplicationContext();
            u6.b_2 impl = new u6.b_2(applicationContext);
            instanceRef = new WeakReference<>(impl);
            return impl;
        }
        return factory;
    }
}
