/*
 * Drives the settings screens and the fingerprint switch on top of PinPresenter's PIN and
 * biometric handling, taking calls from SettingsActivity and answering through SettingsView. The
 * switch is refreshed from FingerprintHelper and BiometricsSettings on each screen resume and
 * after resetFingerprintState. showBiometricLoginError sets isBiometricsLoadingViewVisible and
 * hideBiometricLoading clears it. onPaused reads that flag together with the inherited state to
 * close the biometrics loading view when the screen pauses mid fingerprint change.
 */
package com.db.pbc.phototan.db.activities.settings;

import com.db.pbc.phototan.db.provider.device.ActivationStatusProvider;
import com.db.pbc.phototan.db.auth.settings.BiometricAuthHelper;
import com.db.pbc.phototan.db.auth.settings.PinPresenter;
import com.db.pbc.phototan.db.auth.settings.base.PinStep;
import com.db.pbc.phototan.db.biometrics.BiometricsSettings;
import com.db.pbc.phototan.db.biometrics.FingerprintHelper;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;
import com.db.pbc.phototan.db.utils.LoginChecker;
import com.db.pbc.phototan.db.utils.PinLogoutTimer;

public class SettingsPresenterImpl extends PinPresenter<SettingsView> implements SettingsPresenter {

    /**
     * Set by showBiometricLoginError, cleared by hideBiometricLoading or onPaused, and read only
     * in onPaused.
     */
    private boolean isBiometricsLoadingViewVisible = false;

    SettingsPresenterImpl(SettingsView view,
                          NetworkConnectionChecker networkConnectivity,
                          LoginChecker loginChecker,
                          PinLogoutTimer pinLogoutTimer,
                          BiometricAuthHelper biometricAuthHelper) {
        super(view, pinLogoutTimer, biometricAuthHelper, networkConnectivity, loginChecker);
    }

    private boolean isBiometricsEnabled() {
        return new BiometricsSettings().isBiometricsSet();
    }

    @Override
    public void onCreate() {
        view.showSettings();
    }

    private boolean isFingerprintAllowed(boolean checked) {
        // True only when the switch was turned on and the device reports activation, so turning
        // the switch off never reaches the connectivity check.
        return checked && ActivationStatusProvider.create().isActivated();
    }

    @Override
    protected boolean isFingerprintLoginEnabled() {
        return false;
    }

    /**
     * When fingerprint is unavailable, the switch is only hidden and its checked state is left as
     * it was.
     */
    private void updateFingerprintVisibility() {
        if (FingerprintHelper.isFingerprintAvailable()) {
            view.setFingerprintVisible(true);
            view.setFingerprintChecked(isBiometricsEnabled());
        } else {
            view.setFingerprintVisible(false);
        }
    }

    @Override
    public void onBiometricsCancelled() {
        super.onBiometricsCancelled();
        // The switch is unchecked after the parent handles the cancel, so it flips only when a later
        // refresh reads the stored setting.
        view.setFingerprintChecked(false);
    }

    @Override
    protected void hideBiometricLoading() {
        super.hideBiometricLoading();
        isBiometricsLoadingViewVisible = false;
    }

    @Override
    protected void showBiometricLoginError() {
        super.showBiometricLoginError();
        isBiometricsLoadingViewVisible = true;
    }

    @Override
    public void onScreenResumed() {
        updateFingerprintVisibility();
    }

    @Override
    protected void startPinSetup() {
        // intentionally empty
    }

    @Override
    public void onSecurityRequested() {
        view.showSecuritySettings();
    }

    @Override
    protected void resetFingerprintState() {
        super.resetFingerprintState();
        updateFingerprintVisibility();
    }

    @Override
    protected void disableBiometricsForUser() {
        super.disableBiometricsForUser();
        view.setFingerprintChecked(false);
    }

    @Override
    public void onFingerprintChanged(boolean checked) {
        // Example: switch turned on, device activated, no connection, so the no-internet dialog
        // opens and the switch is set back to false. Turning the switch off, or turning it on
        // while not activated, goes straight to onFingerprintToggled even when offline.
        if (isFingerprintAllowed(checked) && !pinVerifier.isConnected()) {
            view.showNoInternetBiometricsDialog();
            view.setFingerprintChecked(false);
        } else {
            onFingerprintToggled(checked);
        }
    }

    @Override
    public void onPaused() {
        super.onPaused();
        // Only when a fingerprint change is in progress with the loading view shown is the state
        // reset to IDLE and the view dismissed, so a paused change does not stay in
        // FINGERPRINT_CHANGE.
        if (isBiometricsLoadingViewVisible && state == PinStep.FINGERPRINT_CHANGE) {
            state = PinStep.IDLE;
            view.dismissBiometricsLoading();
            isBiometricsLoadingViewVisible = false;
        }
    }

    @Override
    public void onFinishRequested() {
        resetPin();
    }

    @Override
    public void onTokensEmpty() {
        // An empty token list is handled by the inherited incorrect-PIN path.
        onLoginPinIncorrect();
    }

    @Override
    public void onActivationsRequested() {
        view.showTokenList();
    }

    @Override
    public void onActivateRequested() {
        view.startSecondActivation();
    }
}
