package app.registry;

import android.content.Context;

import s8.c_2;
import s8.e_2;
import s8.r_2;

public class ComponentFactory {

    /**
     * Returns a component that provides an artifact coordinate whose value is
     * extracted from the Context at runtime by the given Stringifier.
     */
    public static c_2<?> forContext(String key, Stringifier<Context> stringifier) {
        return c_2.m(ArtifactCoordinate.class)
                .b(r_2.i(Context.class))
                .e(r -> createWithContext(key, stringifier, r))
                .c();
    }

    /**
     * Maps a value to a string.
     */
    public interface Stringifier<T> {
        String stringify(T c);
    }

    /**
     * The stringifier runs when the component's instance is built, not when forContext is called,
     * so the value reflects the Context available at that time.
     */
    private static ArtifactCoordinate createWithContext(String key, Stringifier stringifier, e_2 r) {
        Context c = r.a(Context.class);
        return ArtifactCoordinate.create(key, stringifier.stringify(c));
    }

    /**
     * Returns a component that provides an artifact coordinate with the given
     * key and value.
     */
    public static c_2<?> ofKeyValue(String key, String value) {
        // Key and value are fixed at the moment ofKeyValue is called.
        return c_2.l(ArtifactCoordinate.create(key, value), ArtifactCoordinate.class);
    }

}
