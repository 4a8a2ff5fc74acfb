package app.viewmodel2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider as AndroidxViewModelProvider
import androidx.lifecycle.ViewModelStore
import x0.g_2
import kotlin.reflect.KClass

class ViewModelProviderImpl(
    private val store: ViewModelStore,
    private val factory: AndroidxViewModelProvider.Factory,
    private val extras: CreationExtras,
) {
    /**
     * Returns the ViewModel stored under [key] if it is an instance of [modelClass], otherwise
     * creates a new one with the factory and stores it under [key].
     *
     * @param key The key to use to identify the ViewModel.
     * @param T   The type of ViewModel, must extend [ViewModel].
     * @return A ViewModel that is an instance of the given type `T`.
     */
    public fun <T : ViewModel> getViewModel(modelClass: KClass<T>, key: String = g_2.c(modelClass)): T {
        val viewModel = store[key]

        // isInstance is false for null, so a missing entry or one of another class falls through
        // and gets replaced under the same key.
        if (modelClass.isInstance(viewModel)) {
            if (factory is AndroidxViewModelProvider.OnRequeryFactory) {
                factory.onRequery(viewModel!!)
            }
            @Suppress("UNCHECKED_CAST")
            return viewModel as T
        }

        // Built on a copy, so the shared extras never gain this key.
        val extendedExtras = MutableCreationExtras(extras).apply {
            set(g_2.a_2, key)
        }
        return createViewModel(factory, modelClass, extendedExtras).also {
            store.put(key, it)
        }
    }

}
