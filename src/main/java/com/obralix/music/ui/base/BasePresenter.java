/*
 * Base for presenters that hold one view between attachView and detachView; detaching also clears
 * disposables, so subscriptions started for a view end with it.
 */
package com.obralix.music.ui.base;

import io.reactivex.disposables.CompositeDisposable;

public class BasePresenter<V extends BaseView> {

    private V view;

    protected CompositeDisposable disposables = new CompositeDisposable();


    public BasePresenter() {
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        // CompositeDisposable.clear disposes current subscriptions but leaves the container
        // usable, so the presenter can be attached again.
        this.view = null;
        disposables.clear();
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    private static class MvpViewNotAttachedException extends RuntimeException {
        public MvpViewNotAttachedException() {
            super("Please call Presenter.attachView(MvpView) before" +
                    " requesting data to presenter");
        }
    }
}
