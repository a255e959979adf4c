/*
 * Checks the PIN pair the user types, stores it on a background thread, then runs optional
 * fingerprint verification before turning biometrics on. Field events update errors, focus and the
 * set button. submitPin saves only an identical pair and, on success, either starts the sensor or
 * finishes. The sensor reports back through FingerprintListener: success triggers three merged
 * settings writes and the success dialog, while errors show the error or retry dialog. The
 * biometricsListening flag tracks a running sensor session, so onPause can cancel it and onResume
 * can restart it.
 */
package com.db.pbc.phototan.db.ui.activation.setpin;

import com.db.pbc.phototan.db.auth.settings.BiometricAuthHelper;
import com.db.pbc.phototan.db.biometrics.BiometricsSettings;
import com.db.pbc.phototan.db.biometrics.FingerprintHelper;
import com.db.pbc.phototan.db.mvp.BasePresenter;
import com.db.pbc.phototan.db.provider.security.pin.SettingsReaderProvider;
import com.db.pbc.phototan.db.provider.security.pin.SettingsWriterProvider;
import com.db.pbc.phototan.db.utils.AnalyticsEvents;
import com.db.pbc.phototan.db.utils.ExceptionReporter;
import com.db.pbc.phototan.db.utils.PinLogoutTimer;

import auth.fingerprint.FingerprintException;
import auth.fingerprint.FingerprintListener;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Arrays;

import scheduler.android.AndroidSchedulers;
import timber.log.Timber;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

/**
 * Rules: a PIN needs at least 6 characters, must not be flagged by isWeakPin, and both
 * fields must match. After saving, fingerprint enrolment runs if a sensor is available.
 */
public class SetPinPresenterImpl extends BasePresenter<SetPinView> implements SetPinPresenter, FingerprintListener {

    /**
     * Used only for the isWeakPin checks in validatePins and onEnterPinChanged.
     */
    private final SettingsReaderProvider.SettingsReader pinChecker = SettingsReaderProvider.create();
    private final BiometricsSettings biometricsStorageManager = new BiometricsSettings();
    private final BiometricAuthHelper biometricSensorSdkWrapper;
    /**
     * Set true only after authenticate returns without throwing; cleared by onSuccess,
     * resetBiometrics and stop.
     */
    private boolean biometricsListening = false;

    public SetPinPresenterImpl(SetPinView view, BiometricAuthHelper biometricSensorSdkWrapper) {
        super(view);
        this.biometricSensorSdkWrapper = biometricSensorSdkWrapper;
    }

    @Override
    public void start() {
        // Opens the screen with the cursor and the keyboard in the first PIN field.
        view.focusEnterPin();
    }

    @Override
    public void stop() {
        super.stop();
        biometricsListening = false;
    }

    @Override
    public void submitPin(String enterPin, String repeatPin) {
        // Only equality is checked here, since length and weakness drive the button state in
        // validatePins; for example "123456" against "123457" shows the not-identical error and
        // saves nothing.
        if (enterPin.equals(repeatPin)) {
            savePinAndEnroll(repeatPin);
        } else {
            view.showPinNotIdenticalError();
        }
    }

    @Override
    public void skipBiometrics() {
        // Skipping closes open dialogs first, then ends the flow without writing any biometrics
        // settings.
        view.dismissDialogs();
        view.finishSetPin();
    }

    @Override
    public void cancelBiometrics() {
        // Any running sensor session is stopped before the flow ends.
        biometricSensorSdkWrapper.cancel();
        view.finishSetPin();
    }

    @Override
    public void onPause() {
        // Only a running session is cancelled; the flag stays true, so onResume restarts
        // verification with a new dialog.
        if (biometricsListening) {
            biometricSensorSdkWrapper.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (biometricsListening) {
            view.dismissDialogs();
            startFingerprintVerification();
        }
    }

    @Override
    public void onPinFocusChanged(boolean focusOnEnterPin, String enterPin) {
        // Gaining focus wipes both fields so typing starts over; losing it with 5 characters such
        // as "12345" shows the short error.
        if (focusOnEnterPin) {
            view.clearPins();
        } else {
            if (isPinTooShort(enterPin)) {
                view.showPinShortError();
            }
        }
    }

    @Override
    public void validatePins(String enterPin, String repeatPin) {
        // Example: a repeat of "123" disables the button and clears the repeat error. A repeat of
        // "123456" with an enter PIN of "654321" enables the button unless that PIN is weak. Once
        // the repeat reaches 6 characters, the keyboard is hidden either way.
        if (isPinTooShort(repeatPin)) {
            view.disableSetButton();
            view.clearRepeatPinError();
        } else {
            if (!isPinTooShort(enterPin) && !pinChecker.isWeakPin(enterPin)) {
                view.enableSetButton();
            }
            view.hideKeyboard();
        }
    }

    @Override
    public void onEnterPinChanged(String enterPin) {
        // Under 6 characters any error is cleared. At 6 or more, a weak PIN gets the simple error,
        // and focus moves to the repeat field either way, such as right after the sixth digit.
        if (isPinTooShort(enterPin)) {
            view.clearEnterPinError();
        } else {
            if (pinChecker.isWeakPin(enterPin)) {
                view.showPinSimpleError();
            }
            view.focusRepeatPin();
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Any sensor error ends the session and shows the activation error dialog.
        Timber.d("onFingerprintScanError, errorCode: %d, errorMessage: %s", errorCode, errorMessage);
        resetBiometrics();
    }

    @Override
    public void onWarning(int errorCode, String errorMessage) {
        Timber.d("onFingerprintScanFailed, errorCode: %d, errorMessage: %s", errorCode, errorMessage);
        // Sensor error codes: -5213 is ignored, -5214 ends the verification while tries remain
        if (errorCode == -5213) {
            return;
        }

        // Every other warning first closes the open dialogs.
        view.dismissDialogs();

        // -5214 within the try limit cancels the sensor and shows the error dialog. Any other
        // warning, or -5214 past the limit, shows the retry dialog without cancelling the sensor.
        if (errorCode == -5214 && FingerprintHelper.isWithinTryLimit()) {
            biometricSensorSdkWrapper.cancel();
            resetBiometrics();
        } else {
            view.showTryAgainBiometricsDialog();
        }
    }

    /**
     * Shared end path for failed verification: the flag is cleared so onResume does not restart
     * it, then the error dialog replaces whatever was open.
     */
    private void resetBiometrics() {
        biometricsListening = false;
        view.dismissDialogs();
        view.showActivationErrorDialog();
    }

    @Override
    public void onCancel() {
        // Only logs; no state changes here.
        Timber.d("onFingerprintScanCancelled");
    }

    @Override
    public void onSuccess() {
        Timber.d("onFingerprintScanSucceeded");
        // The flag is cleared before enrolment, so a pause during the settings writes neither
        // cancels nor restarts the sensor.
        biometricsListening = false;
        view.dismissDialogs();
        enrollFingerprints();
    }

    private void enrollFingerprints() {
        // The three settings writes run concurrently as one Completable on the io scheduler, with
        // results delivered on the main thread. A failure in any one fails the whole merge, which
        // is then reported and logged and shows no success dialog.
        Disposable disposable = Completable.merge(Arrays.asList(
                biometricsStorageManager.markOptionPopupsSeenAsync(),
                biometricsStorageManager.enableBiometricsAsync(true),
                biometricsStorageManager.updateFingerprintAsync(true)
        ))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onEnrollSubscribed)
                .doOnTerminate(view::hideLoader)
                .subscribe(this::onFingerprintSetSuccess,
                        throwable -> {
                            ExceptionReporter.reportException(throwable);
                            Timber.e(throwable, "Error while finish fingerprint set");
                        });
        disposables.add(disposable);
    }

    private void onEnrollSubscribed(Disposable disposable) throws Throwable {
        view.showLoader();
    }

    private void onFingerprintSetSuccess() throws Throwable {
        // Logged only when all three writes succeed.
        AnalyticsEvents.logEvent("PinSetBiometricActivated");
        view.showActivationSuccessDialog();
    }

    private void savePinAndEnroll(String pin) {
        // The PIN is stored off the main thread; the loader shows until storing ends,
        // either way.
        Disposable disposable = Completable.fromAction(() -> savePin(pin))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onSavePinSubscribed)
                .doOnTerminate(view::hideLoader)
                .subscribe(this::startBiometricsOrFinish,
                        this::logPinSetError);

        disposables.add(disposable);
    }

    private void savePin(String pin) throws Throwable {
        storePin(pin);
    }

    /**
     * Runs on the main thread after the PIN is stored; without a fingerprint sensor the flow ends
     * at once.
     */
    private void startBiometricsOrFinish() {
        if (FingerprintHelper.isFingerprintAvailable()) {
            startFingerprintVerification();
        } else {
            view.finishSetPin();
        }
    }

    private void onSavePinSubscribed(Disposable disposable) throws Throwable {
        view.showLoader();
    }

    private boolean isPinTooShort(String text) {
        // The minimum length is 6: "12345" is too short and "123456" passes.
        return text.length() < 6;
    }

    /**
     * A failed save shows no dialog or field error; the loader is hidden and the screen stays as
     * it was.
     */
    private void logPinSetError(Throwable throwable) {
        ExceptionReporter.reportException(throwable);
        Timber.e(throwable, "Error during setting PIN");
    }

    private void startFingerprintVerification() {
        // The enable dialog opens before authenticate. If starting throws FingerprintException,
        // the dialog is dismissed and the flag stays false, so neither enrolment nor finishing
        // follows.
        view.showEnableBiometricsDialog();
        try {
            biometricSensorSdkWrapper.authenticate(this);
            biometricsListening = true;
        } catch (FingerprintException exception) {
            Timber.e(exception, "Error while starting fingerprint verification");
            view.dismissDialogs();
        }
    }

    /**
     * Runs on the io thread from savePinAndEnroll. Authorisation on the logout timer is granted
     * only after the write returns, and a DPAPPSFrameworkException reaches logPinSetError.
     */
    private void storePin(String pin) throws DPAPPSFrameworkException {
        SettingsWriterProvider.create().putString(null, pin);
        PinLogoutTimer.getInstance().grantAuthorisation();
    }
}
