package app.viewmodel2

/**
 * A key, value data map used to pass information to [ViewModelProvider.Factory] to assist in the
 * creation of objects, such as [ViewModel]s. `null` is an allowed value.
 *
 * A key of class [CreationExtrasKey] is used to index into the collection, and the retrieved
 * value is appropriately typed for the key.
 */
abstract class CreationExtras {
    /**
     * Backing map shared by subclasses; MutableCreationExtras copies it from its initial extras.
     * Empty never writes to it, so copying Empty adds nothing.
     */
    internal val values: MutableMap<CreationExtrasKey<*>, Any?> = mutableMapOf()

    /**
     * Returns the value associated with the given [key] or `null` if there is none.
     */
    abstract operator fun <T> get(key: CreationExtrasKey<T>): T?

    /**
     * Key for using in accessing elements of [CreationExtras].
     */
    interface CreationExtrasKey<T>

    /**
     * Default implementation of [CreationExtras] that doesn't contain any values.
     */
    object Empty : CreationExtras() {
        override fun <T> get(key: CreationExtrasKey<T>): T? = null
    }
}
