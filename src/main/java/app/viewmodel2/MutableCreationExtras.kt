/*
 * A writable CreationExtras seeded with a copy of another instance's entries; set changes only
 * this map, and get casts the stored value to the key's type.
 */
package app.viewmodel2

import app.viewmodel2.CreationExtras.CreationExtrasKey

public class MutableCreationExtras(
    initialExtras: CreationExtras = CreationExtras.Empty,
) : CreationExtras() {
    init {
        values.putAll(initialExtras.values)
    }

    override operator fun <T> get(key: CreationExtrasKey<T>): T? =
        @Suppress("UNCHECKED_CAST")
        values[key] as T?

    public operator fun <T> set(key: CreationExtrasKey<T>, t: T?) {
        values[key] = t
    }
}
