package com.braranor.browser.downloadprovider.mvp;

/**
 * A presenter with the view it reports to; the view is null while none is attached.
 */
public class BasePresenter<V> {
    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }
}
