/*
 * Creates a ViewModel by first trying the factory's KClass-with-extras create, then the
 * Class-with-extras one, then the Class-only one. It moves to the next only when the previous
 * method is missing and throws AbstractMethodError.
 */
package app.viewmodel2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider as AndroidxViewModelProvider
import kotlin.reflect.KClass

internal fun <VM : ViewModel> createViewModel(
    factory: AndroidxViewModelProvider.Factory,
    modelClass: KClass<VM>,
    extras: CreationExtras
): VM {
    return try {
        factory.create(modelClass, extras)
    } catch (e: AbstractMethodError) {
        @Suppress("DEPRECATION")
        try {
            factory.create(modelClass.java, extras)
        } catch (e: AbstractMethodError) {
            factory.create(modelClass.java)
        }
    }
}
