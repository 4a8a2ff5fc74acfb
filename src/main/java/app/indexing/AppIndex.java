/*
 * Gives out one process-wide AppIndex, made lazily as a j0_2 and held only through a
 * WeakReference. Once no caller keeps a strong reference, the garbage collector may clear it, and
 * the next getInstance call builds a new one. The method is synchronized, so concurrent first
 * calls still create just one object.
 */
package app.indexing;

import a7.j_2;

import android.content.Context;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import m6.n_2;

import u6.j0_2;

public abstract class AppIndex {

    private static WeakReference instanceRef = null;

    public AppIndex() {
    }

    public abstract j_2<Void> removeIndexables(Indexable... indexableArray);

    public abstract j_2<Void> startIndexing();

    public static synchronized AppIndex getInstance(Context context) {
        n_2.l(context);
        Reference ref = instanceRef;
        AppIndex appIndex;
        if (ref == null) {
            appIndex = null;
        } else {
            appIndex = (AppIndex) ref.get();
        }
        if (appIndex == null) {
            // The application context is used rather than the caller's, so the cached instance
            // never pins an Activity.
            Context applicationContext = context.getApplicationContext();
            j0_2 impl = new j0_2(applicationContext);
            instanceRef = new WeakReference<>(impl);
            return impl;
        }
        return appIndex;
    }
}
