/*
 * Fragment events that the activation activity forwards one to one, each of which the presenter
 * turns into the next step.
 */
package com.db.pbc.phototan.db.activities.newactivation;

import com.db.pbc.phototan.db.mvp.Presenter;

public interface NewActivationPresenter extends Presenter {
    void onWelcomeStart();

    void onBackRequested();

    void onPinSetFinished();

    void onScanFinished();

    void onLoginErrorDismissed();

    void onActivationSuccess();

    void onActivationComplete();
}
