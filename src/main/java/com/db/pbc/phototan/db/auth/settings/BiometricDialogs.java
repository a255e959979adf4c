/*
 * Biometric dialogs and screens the view can show: retry, loading, unlock check, enable prompts,
 * activation result, no-internet notice and fingerprint change. BaseAuthActivity shows each dialog
 * under its own fragment tag.
 */
package com.db.pbc.phototan.db.auth.settings;

public interface BiometricDialogs {

    void showRetryBiometricsDialog();

    void showBiometricsLoading();

    void showFingerprintChangeFragment();

    void showCheckBiometricsDialog();

    void showLoginBiometricsDialog();

    void showEnableBiometricsDialog();

    void showActivationSuccess();

    void showActivationError();

    void dismissBiometricsLoading();

    void showNoInternetBiometricsDialog();

    void showFingerprintChangeDialog();

}
