/*
 * Builds a SearchViewModel from the Application, LifecycleOwner and CompositeDisposable this
 * factory holds, whichever ViewModel class is asked for.
 */
package com.obralix.music.ui.search

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.reactivex.disposables.CompositeDisposable

class SearchViewModelFactory(
    private val application: Application,
    private val lifecycleOwner: LifecycleOwner,
    private val mCompositeDisposable: CompositeDisposable
) : ViewModelProvider.Factory {
    /**
     * modelClass is never checked, and the cast to T is unchecked, so a SearchViewModel comes back
     * for any requested class.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return SearchViewModel(
            application,
            lifecycleOwner,
            mCompositeDisposable
        ) as T
    }
}
