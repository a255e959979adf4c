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
    public void hideLoader() {
        ActivityScreenLock.hideLoader((AppCompatActivity) getActivity());
    }

    @Override
    public void showLoader() {
        ActivityScreenLock.showLoader((AppCompatActivity) getActivity());
    }

    @Override
    public void onDetach() {
        // Hides the host activity's loader first, then stops the presenter, mirroring the activity's
        // destroy order.
        ActivityScreenLock.hideLoader((AppCompatActivity) getActivity());
        presenter.stop();
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    protected abstract T createPresenter();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // a view created again, back from the back stack, gets a new presenter: the old one stops
        if (presenter != null) presenter.stop();
        presenter = createPresenter();
    }
}
