package com.db.pbc.phototan.db.mvp;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.db.pbc.phototan.db.views.ActivityScreenLock;

/**
 * Fragment counterpart of the base activity; the presenter exists only after onViewCreated, so
 * lifecycle forwards before that would hit null.
 */
public abstract class BaseFragment<T extends Presenter> extends Fragment implements ScreenView {
    protected T presenter;

    @Override
    public void lockScreen() {
        ActivityScreenLock.lockScreen((AppCompatActivity) I());
    }

    @Override
    public void unlockScreen() {
        ActivityScreenLock.unlockScreen((AppCompatActivity) I());
    }

    @Override
    public void e3() {
        // Locks the host activity first, then stops the presenter, mirroring the activity's
        // destroy order.
        ActivityScreenLock.lockScreen((AppCompatActivity) I());
        presenter.stop();
        super.e3();
    }

    @Override
    public void m3() {
        super.m3();
        presenter.onPause();
    }

    @Override
    public void r3() {
        super.r3();
        presenter.onResume();
    }

    protected abstract T createPresenter();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        presenter = createPresenter();
    }
}
