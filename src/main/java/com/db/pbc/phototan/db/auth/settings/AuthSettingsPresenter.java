/*
 * Events the auth activity forwards to its presenter: user actions, dialog results, back presses,
 * and resume and pause.
 */
package com.db.pbc.phototan.db.auth.settings;

import com.db.pbc.phototan.db.auth.settings.base.PinPresenter;

public interface AuthSettingsPresenter extends PinPresenter {

    void onStartAuth();

    void onSetPinDone();

    void onBiometricsCancelled();

    void onBackRequested();

    void onResumed();

    void onPaused();

    void onPinEntered();

    void onRetryAuth();
}
