/*
 * Builds the video search view model from the application, lifecycle owner and disposable
 * container held by this factory. create ignores the class it is given and always returns a
 * VideoSearchViewModel cast to the requested type.
 */
package com.obralix.music.ui.search.video

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.reactivex.disposables.CompositeDisposable

class
VideoSearchViewModelFactory(
    private var application: Application,
    private var lifecycleOwner: LifecycleOwner,
    private var mCompositeDisposable: CompositeDisposable
) : ViewModelProvider.Factory {

    // The unchecked cast is sound only when the requested class is VideoSearchViewModel or one of
    // its supertypes.
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        VideoSearchViewModel(application, lifecycleOwner, mCompositeDisposable) as T
}
