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
        // Cleared, not disposed: the screens stop their presenter on every pause, and the work
        // started after they resume goes into the same composite.
        disposables.clear();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
