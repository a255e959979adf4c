package com.db.pbc.phototan.db.mvp;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * Presenter base that owns the subscriptions of one view.
 */
public abstract class BasePresenter<V extends ScreenView> implements Presenter {
    protected final V view;
    protected final CompositeDisposable disposables = new CompositeDisposable();

    public BasePresenter(V view) {
        this.view = view;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        // After dispose, the composite disposes anything added later at once, so a stopped
        // presenter cannot start new work.
        disposables.dispose();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
