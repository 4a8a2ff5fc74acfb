/*
 * Abstract base for browser fragments that also act as a WebViewCallback. It caches the fragment's
 * context in onCreate. It gives subclasses a shared disposable container, which is emptied when
 * the view is destroyed, and a lock object. It answers canGoBack with true.
 */
package com.obralix.music.ui.browser;

import android.content.Context;
import android.os.Bundle;

import com.obralix.music.ui.base.BaseFragment;

import io.reactivex.disposables.CompositeDisposable;

import web.bridge.WebViewCallback;

public abstract class BaseBrowserFragment extends BaseFragment implements WebViewCallback {

    protected Context context;
    protected final CompositeDisposable disposables2 = new CompositeDisposable();
    protected final Object lock = new Object();

    //Fragment Life-cycle
    //region
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() rather than dispose(), so the container still accepts new subscriptions if the
        // view is created again.
        disposables2.clear();
    }

    //endregion
    // End : Fragment Life-cycle

    @Override
    public boolean canGoBack() {
        return true;
    }
}
