/*
 * Base for activity screens: onCreate sets the layout from the subclass's view binding and then
 * builds the presenter, and pause, resume and destroy are forwarded to that presenter. Subclasses
 * supply both the binding and the presenter, and start() is not called here.
 */
package com.db.pbc.phototan.db.mvp;

import android.os.Bundle;

import com.db.pbc.phototan.db.views.ActivityScreenLock;

import androidx.viewbinding.ViewBinding;

public abstract class BaseActivity<T extends Presenter> extends com.db.pbc.phototan.db.base.BaseActivity implements ScreenView {
    protected T presenter;

    protected void initContentView() {
        setContentView(createViewBinding().getRoot());
    }

    protected abstract ViewBinding createViewBinding();

    protected abstract T createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        // Built after the content view exists and before any onResume, so the forwarded calls
        // below find a non-null presenter.
        presenter = createPresenter();
    }

    @Override
    protected void onDestroy() {
        // The loader is hidden before the presenter stops.
        ActivityScreenLock.hideLoader(this);
        presenter.stop();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }
}
