/*
 * Drives the PIN screens as a state machine over the inherited state field. It handles setting and
 * confirming a new PIN, checking the PIN to log in, a three-step PIN change, and switching
 * fingerprint login on or off. Entered PINs arrive through handlePinInput, and fingerprint results
 * arrive through the FingerprintListener callbacks onSuccess, onError and onWarning; all of these
 * route by state. Storage, device and backend work runs as RxJava chains delivered on the Android
 * main thread, and each subscription goes into the inherited disposables so onPaused can clear
 * them. The PIN change and enabling fingerprint in settings both look up Digipass devices first
 * and, when some exist, run a delayed backend signature check before continuing.
 */
package com.db.pbc.phototan.db.auth.settings;

import com.db.pbc.phototan.db.auth.settings.base.BasePinPresenter;
import com.db.pbc.phototan.db.auth.settings.base.PinStep;
import com.db.pbc.phototan.db.biometrics.BiometricsSettings;
import com.db.pbc.phototan.db.biometrics.FingerprintHelper;
import com.db.pbc.phototan.db.error.ProcessException;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;
import com.db.pbc.phototan.db.provider.device.DeviceRepositoryProvider;
import com.db.pbc.phototan.db.provider.device.DigipassStoreProvider;
import com.db.pbc.phototan.db.provider.security.pin.OptionalFlagStoreProvider;
import com.db.pbc.phototan.db.provider.security.pin.SettingsWriterProvider;
import com.db.pbc.phototan.db.feature.pin.storage.PinStorage;
import com.db.pbc.phototan.db.security.session.SessionStore;
import com.db.pbc.phototan.db.utils.AnalyticsEvents;
import com.db.pbc.phototan.db.utils.ErrorUtils;
import com.db.pbc.phototan.db.utils.ExceptionReporter;
import com.db.pbc.phototan.db.utils.LoginChecker;
import com.db.pbc.phototan.db.utils.PinLogoutTimer;

import auth.fingerprint.FingerprintException;
import auth.fingerprint.FingerprintListener;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import scheduler.android.AndroidSchedulers;
import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import timber.log.Timber;

/**
 * Presenter for managing pin setup and authentication.
 *
 * Biometric auth is also implemented here.
 */
public abstract class PinPresenter<V extends AuthView> extends BasePinPresenter<V> implements AuthSettingsPresenter, FingerprintListener {

    /**
     * Delay before the backend signature check starts; startSignatureCheck chains the check after
     * a Single.timer of this many milliseconds.
     */
    private static final int SIGNATURE_CHECK_DELAY_MS = 1_000;
    /**
     * Holds login authorisation: isLoginRequired decides whether a login screen is needed, and
     * grantAuthorisation or revokeAuthorisation are called after login or PIN change and on reset.
     */
    protected final PinLogoutTimer fingerprintHelper;
    protected final BiometricAuthHelper biometricAuth;
    /**
     * handleChangePinTokens asks this for isConnected before starting an online check of the old
     * PIN.
     */
    protected NetworkConnectionChecker pinVerifier;
    private final BiometricsSettings biometricsStorageManager = new BiometricsSettings();
    /**
     * Both are created once per presenter: digipassFinder lists devices for queryDigipassTokens,
     * and digipassDeleter is cleared during a reset.
     */
    private final DeviceRepositoryProvider.DeviceRepository digipassFinder = DeviceRepositoryProvider.create();
    private final DigipassStoreProvider.DigipassStore digipassDeleter = DigipassStoreProvider.create();
    /**
     * Supplies the backend checks: checkCredentials(oldPin) for a PIN change and
     * checkAuthenticated for a fingerprint change.
     */
    private LoginChecker signatureChecker;
    /**
     * Kept apart from disposables so cancelPendingSignatureCheck can tell whether a check is still
     * running when the screen pauses.
     */
    private Disposable signatureCheckDisposable;
    /**
     * Set when the user cancels the prompt or when a fingerprint error or warning disables it.
     * While it is true, shouldUseBiometrics and startFingerprintVerification skip the prompt. It
     * is cleared after a PIN is set or verified.
     */
    private boolean userDisabledBiometrics = false;
    /**
     * Current PIN accepted in the first change step. It is passed to the backend credential check,
     * stored by storeValidatedPin and used as the old value in changePin, and it is nulled on a
     * validation error.
     */
    private String oldPin;

    /**
     * Leaves pinVerifier and signatureChecker null; both are needed only when a PIN change or
     * fingerprint change finds existing Digipass devices.
     */
    protected PinPresenter(V view, PinLogoutTimer fingerprintHelper, BiometricAuthHelper biometricAuth) {
        super(view);
        this.fingerprintHelper = fingerprintHelper;
        this.biometricAuth = biometricAuth;
    }

    public PinPresenter(V view, PinLogoutTimer fingerprintHelper, BiometricAuthHelper biometricAuth, NetworkConnectionChecker pinVerifier, LoginChecker signatureChecker) {
        this(view, fingerprintHelper, biometricAuth);
        this.pinVerifier = pinVerifier;
        this.signatureChecker = signatureChecker;
    }

    /**
     * On the third change pin step the confirmation screen is shown again.
     */
    @Override
    public void onPinConfirmRetry() {
        // The state stays CHANGE_PIN_THIRD_STEP, so the next entry is again compared with the new
        // PIN kept in pin by onChangePinThirdStep.
        if (state == PinStep.CHANGE_PIN_THIRD_STEP) {
            view.showSettingsFragment();
        } else {
            super.onPinConfirmRetry();
        }
    }

    @Override
    public void onForgotPinConfirmed() {
        dispatchPinStep();
    }

    @Override
    public void onCancel() {

    }

    /**
     * Backs out one level: from confirming a new PIN to entering it again, and from any of the
     * three change steps to IDLE through resetToIdle. In all other states, including CHECK_PIN and
     * SET_PIN, nothing happens, so back and forgot-PIN have no effect there.
     */
    private void dispatchPinStep() {
        if (state == PinStep.CONFIRM_SET_PIN) {
            backToSetPin();
        } else if (state == PinStep.CHANGE_PIN_FIRST_STEP || state == PinStep.CHANGE_PIN_SECOND_STEP || state == PinStep.CHANGE_PIN_THIRD_STEP) {
            cancelPinChange();
        }
    }

    @Override
    public void onBackRequested() {
        dispatchPinStep();
    }

    /**
     * Starts PIN and biometrics flow if we're in appropriate pin state.
     */
    @Override
    public void onResumed() {
        // A pending reset takes precedence over any login screen or fingerprint prompt.
        if (state == PinStep.RESET) {
            view.dismissAuthOverlays();
            view.showPinResetDialog();
        } else {
            // Only CHECK_PIN actually shows a prompt here, because startFingerprintVerification
            // repeats the CHECK_PIN test; the fingerprint setup states pass shouldUseBiometrics
            // but fall through.
            if (shouldUseBiometrics()) {
                startFingerprintVerification();
            }
            // Only from IDLE with login required does it go on to pick the login screen;
            // checkAndStartLogin rechecks both conditions itself.
            if (isFingerprintLoginEnabled() && fingerprintHelper.isLoginRequired() && state == PinStep.IDLE) {
                checkAndStartLogin();
            }
        }
    }

    /**
     * Decides which screen to show when no pin flow is running.
     */
    public void checkAndStartLogin() {
        // A running flow is left alone, so resuming or refreshing never interrupts it.
        if (state != PinStep.IDLE) {
            return;
        }
        // With login required, decideLoginScreen chooses between check-PIN and set-PIN; otherwise
        // startPinSetup runs unless a subclass reports pinless mode.
        if (isFingerprintLoginEnabled() && fingerprintHelper.isLoginRequired()) {
            decideLoginScreen();
        } else {
            view.hidePinProgress();
            if (!isPinlessMode()) {
                startPinSetup();
            }
        }
    }

    /**
     * True while the user hasn't dismissed biometrics and the state expects a prompt: CHECK_PIN
     * with biometrics set, or FINGERPRINT_SET or FINGERPRINT_CHANGE while no login is required.
     * onPaused uses it to decide whether to cancel the prompt.
     */
    protected boolean shouldUseBiometrics() {
        return !userDisabledBiometrics && (shouldCheckPinWithBiometrics() || isFingerprintChangeRequired() || isFingerprintSetRequired());
    }

    /**
     * Subclass hook; when it returns true and no login is required, checkAndStartLogin skips
     * startPinSetup.
     */
    protected boolean isPinlessMode() {
        return false;
    }

    /**
     * Subclass hook; returning false keeps onResumed and checkAndStartLogin from ever reaching
     * decideLoginScreen.
     */
    protected boolean isFingerprintLoginEnabled() {
        return true;
    }

    /**
     * Called when the user confirms the pin reset.
     */
    @Override
    public void onResetPinConfirmed() {
        AnalyticsEvents.logEvent("AppResetLostPin");
        resetPin();
    }

    /**
     * Removes all token and pin data and opens the splash screen.
     */
    protected void resetPin() {
        view.hidePinProgress();
        // The wipe runs off the main thread and the UI callbacks run on the main
        // thread. Authorisation is revoked on both success and error, so a failed wipe still logs
        // the user out.
        Disposable disposable = Completable.fromAction(this::resetAllData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showLoadingForReset)
                .subscribe(this::finishReset, this::onStorageDeleteError);
        // Held in disposables, so a pause before the wipe finishes disposes the chain and neither
        // finishReset nor onStorageDeleteError runs.
        disposables.add(disposable);
    }

    /**
     * Runs on the main thread after the wipe; authorisation is revoked before leaving for the
     * splash screen.
     */
    private void finishReset() throws Throwable {
        fingerprintHelper.revokeAuthorisation();

        view.openSplashScreen();
    }

    private void showLoadingForReset(Disposable disposable) throws Throwable {
        view.showLoader();
    }

    /**
     * Unlike finishReset, the error path does not open the splash screen.
     */
    private void onStorageDeleteError(Throwable throwable) throws Throwable {
        fingerprintHelper.revokeAuthorisation();

        Timber.e(throwable, "Error while deleting storage");
    }

    /**
     * Each step catches its own DPAPPSFrameworkException, so one failing store doesn't stop the
     * later ones. Unchecked exceptions still end the chain in onStorageDeleteError.
     */
    private void resetAllData() {
        // clear all tokens from secure storage
        deleteAllActivations();
        // reset pin storage
        resetPinStorage();
        // reset digipass holder
        resetDigipassHolder();
        // delete fingerprint auth flags.
        resetBiometricsStorage();
    }

    /***
     * Removes the auth token from the secure storage.
     */
    private void clearAuthToken() {
        // The failure is reported and logged but not rethrown, so showCheckPinScreen continues.
        try {
            SessionStore.getInstance().clear();
        } catch (DPAPPSFrameworkException e) {
            ExceptionReporter.reportException(e);
            Timber.e(e, "Unable to remove auth token");
        }
    }

    /**
     * Deletes all values from Digipass storage.
     */
    private void deleteAllActivations() {
        try {
            digipassDeleter.clear();
        } catch (DPAPPSFrameworkException e) {
            ExceptionReporter.reportException(e);
            Timber.e(e, "Error while deleting all activations: %s", e.getErrorCode());
        }
    }

    /**
     * Resets storage which contains user's PIN.
     */
    private void resetPinStorage() {
        try {
            new PinStorage().wipe();
        } catch (DPAPPSFrameworkException e) {
            ExceptionReporter.reportException(e);
            Timber.e(e, "Error while resetting PinStorage: %s", e.getErrorCode());
        }
    }

    /**
     * Resets the DPAPPS digipass holder.
     */
    private void resetDigipassHolder() {
        try {
            // Unlike the other reset steps, a failure here is only logged and not reported.
            DPApplicationContext.getInstance().getDigipassHolder().initStorage(true);
        } catch (DPAPPSFrameworkException e) {
            Timber.e(e, "Error while resetting DigipassHolder: %s", e.getErrorCode());
        }
    }

    /**
     * Reset biometric storage.
     */
    private void resetBiometricsStorage() {
        try {
            BiometricsSettings storage = new BiometricsSettings();
            storage.clearStorage();
        } catch (DPAPPSFrameworkException e) {
            ExceptionReporter.reportException(e);
            Timber.e(e, "Error while resetting NoInstanceBiometricsStorage: %s", e.getErrorCode());
        }
    }

    /**
     * Hides the loading indicator before the presenter stops.
     */
    @Override
    public void stop() {
        // A loader shown by an async flow would otherwise stay visible if its chain was disposed
        // before reaching hideLoader.
        view.hideLoader();

        super.stop();
    }

    /**
     * Cancels biometric authentication and pending operations.
     */
    @Override
    public void onPaused() {
        // cancelPendingSignatureCheck must run before disposables.clear, because it tests whether
        // signatureCheckDisposable is still undisposed, and clearing disposes it.
        if (shouldUseBiometrics()) {
            biometricAuth.cancel();
        }
        cancelPendingSignatureCheck();
        disposables.clear();
    }

    /**
     * Starts the change pin flow.
     */
    public void onPinChangeButtonClicked() {
        AnalyticsEvents.logEvent("PinChangeButtonClick");
        startChangePin();
    }

    /**
     * Starts change pin feature from settings.
     */
    private void startChangePin() {
        // Input in CHANGE_PIN_FIRST_STEP is the current PIN and goes to onChangePinFirstStep
        // through handlePinInput.
        view.clearPinFragments();
        state = PinStep.CHANGE_PIN_FIRST_STEP;
        view.showAuthSettingsFragmentAdd();
    }

    /**
     * Switches to CHECK_PIN, tells the screen whether biometrics are set, and clears the session
     * token from SessionStore.
     */
    protected final void showCheckPinScreen() {
        state = PinStep.CHECK_PIN;

        view.dismissAuthOverlays();
        view.clearPinFragments();
        view.showCheckPinFragment(biometricsStorageManager.isBiometricsSet());
        clearAuthToken();
    }

    @Override
    public void onCheckPinRetry() {
        // After the base retry handling, the fingerprint prompt is offered again if the CHECK_PIN
        // conditions in startFingerprintVerification still hold.
        super.onCheckPinRetry();

        startFingerprintVerification();
    }

    /**
     * The fingerprint setup states count for shouldUseBiometrics only while fingerprintHelper
     * reports that no login is required.
     */
    private boolean isFingerprintSetRequired() {
        return state == PinStep.FINGERPRINT_SET && !fingerprintHelper.isLoginRequired();
    }

    private boolean isFingerprintChangeRequired() {
        return state == PinStep.FINGERPRINT_CHANGE && !fingerprintHelper.isLoginRequired();
    }

    /**
     * Setup is offered after a PIN change only until finishFingerprintSet marks the option popups
     * as seen.
     */
    private boolean isBiometricAvailableForSetup() {
        return FingerprintHelper.isFingerprintAvailable() && !biometricsStorageManager.hasSeenOptionPopups();
    }

    /**
     * Shows the check pin screen if the flag is set, otherwise the set pin screen.
     */
    private void decideLoginScreen() {
        // The optional flag chooses between checking an existing PIN and setting a new one. Any
        // exception, including one from reading the flag, falls back to the check-PIN screen. That
        // fallback skips the overlay dismissal, token clearing and fingerprint prompt that
        // showCheckPinScreen and startFingerprintVerification would add.
        try {
            if (OptionalFlagStoreProvider.create().getOptionalValue()) {
                showCheckPinScreen();
                startFingerprintVerification();
            } else {
                startSetPin();
            }
        } catch (Exception e) {
            ExceptionReporter.reportException(e);
            view.clearPinFragments();
            state = PinStep.CHECK_PIN;
            view.showCheckPinFragment(biometricsStorageManager.isBiometricsSet());
        }
    }

    private boolean shouldCheckPinWithBiometrics() {
        return state == PinStep.CHECK_PIN && biometricsStorageManager.isBiometricsSet();
    }

    /**
     * Input in SET_PIN goes to onSetPinEntered.
     */
    private void startSetPin() {
        view.clearPinFragments();
        state = PinStep.SET_PIN;
        view.showSetPinScreen();
    }

    @Override
    protected void onPinMismatch() {
        view.showPinConfirmError();
    }

    /**
     * Guards on CHECK_PIN, biometrics set and not user-disabled, so onResumed, onCheckPinRetry and
     * onSetPinDone may call it in any state. The outcome comes back through onSuccess, onError or
     * onWarning, with this presenter as listener. If authenticate throws, the dialog just shown is
     * dismissed and the PIN screen stays.
     */
    protected void startFingerprintVerification() {
        if (state == PinStep.CHECK_PIN && biometricsStorageManager.isBiometricsSet() && !userDisabledBiometrics) {
            try {
                view.dismissAuthOverlays();
                view.showCheckBiometricsDialog();
                biometricAuth.authenticate(this);
            } catch (FingerprintException e) {
                view.dismissAuthOverlays();
                Timber.e(e, "Unable to verifyUserFingerprint during showing check pin screen %s", e.getErrorCode());
            }
        }
    }

    /**
     * IDLE is forced first because checkAndStartLogin returns early in any other state.
     */
    protected void resetToIdleAndRefresh() {
        state = PinStep.IDLE;
        view.dismissAuthOverlays();
        checkAndStartLogin();
    }

    @Override
    public void onSetPinDone() {
        userDisabledBiometrics = false;
        startFingerprintVerification();
    }


    protected void hideBiometricLoading() {
        view.dismissBiometricsLoading();
    }

    /**
     * If everything is ok we continue after the login.
     */
    @Override
    protected void onPinVerified() {
        // Reached from both PIN login and biometric login through onBiometricLoginSuccess.
        userDisabledBiometrics = false;

        fingerprintHelper.grantAuthorisation();

        // clear all previous states
        resetToIdle();

        startPinSetup();
    }

    /**
     * Resets the state to IDLE and clears the pin screens.
     */
    private void resetToIdle() {
        // Common exit for completed, cancelled and failed flows. Besides returning to IDLE and
        // removing the PIN screens, it passes false to setFingerprintEnabled.
        state = PinStep.IDLE;
        view.hidePinProgress();

        view.setFingerprintEnabled(Boolean.FALSE);

        view.returnToPreviousScreen();
        view.clearPinFragments();
        view.removeCheckPinFragments();
    }

    @Override
    public void onBiometricsCancelled() {
        resetFingerprintState();
        userDisabledBiometrics = true;
        biometricAuth.cancel();
    }

    @Override
    public void onStartAuth() {
        view.showForgotPinDialog();
    }

    @Override
    protected void onPinChanged() {
        fingerprintHelper.grantAuthorisation();

        view.hidePinProgress();

        resetToIdle();

        refreshLoginState();

        if (isBiometricAvailableForSetup()) {
            AnalyticsEvents.logEvent("PinSetBiometricDeviceCapable");
            startFingerprintSetup();
        } else {
            AnalyticsEvents.logEvent("PinSetBiometricDeviceNotCapable");
        }
    }

    public void refreshLoginState() {
        checkAndStartLogin();
    }

    /**
     * Leaves the fingerprint setup states.
     */
    protected void resetFingerprintState() {
        // Only the two fingerprint setup states are reset, so shared error paths can call it
        // without disturbing a PIN flow.
        if (state == PinStep.FINGERPRINT_CHANGE || state == PinStep.FINGERPRINT_SET) {
            state = PinStep.IDLE;
        }
    }

    @Override
    public void onWarning(int code, String message) {

        if (code == -5213) {
            return;
        }

        view.dismissAuthOverlays();

        if (code == -5214 && FingerprintHelper.isWithinTryLimit()) {
            biometricAuth.cancel();
            disableBiometricsForUser();
        } else {
            view.showActivationError();
        }
    }

    /**
     * Stops offering biometric login to the user.
     */
    protected void disableBiometricsForUser() {
        // The flag keeps onResumed and onCheckPinRetry from reopening the prompt, and the retry
        // dialog replaces any overlay.
        userDisabledBiometrics = true;
        view.dismissAuthOverlays();
        view.showRetryBiometricsDialog();
    }

    /**
     * Success path of startFingerprintChange, which ends the settings enable flow with analytics
     * and a return to IDLE.
     */
    private void onFingerprintChangeDone() {
        AnalyticsEvents.logEvent("SettingsBiometricActivate");
        state = PinStep.IDLE;
        resetToIdle();
    }

    private void hideChangePinLoading() {
        view.dismissChangePinLoading();
    }

    /**
     * Only a check still running during the first PIN change step is cancelled here; its loading
     * is hidden and dismissPinFlow returns to auth settings. A check running in FINGERPRINT_CHANGE
     * is only disposed by disposables.clear in onPaused.
     */
    private void cancelPendingSignatureCheck() {
        if (state != PinStep.CHANGE_PIN_FIRST_STEP) {
            return;
        }
        if (signatureCheckDisposable != null && !signatureCheckDisposable.isDisposed()) {
            hideChangePinLoading();
            dismissPinFlow();
        }
    }

    @Override
    public void onError(int code, String message) {
        // Code -5211 during CHECK_PIN is ignored; any other error, in any state, disables
        // biometrics for the user.
        if (state == PinStep.CHECK_PIN && code == -5211) {
            return;
        }

        disableBiometricsForUser();
    }

    @Override
    public void onSuccess() {
        view.dismissAuthOverlays();

        if (state == PinStep.CHECK_PIN) {
            loginWithBiometrics();
        } else if (state == PinStep.FINGERPRINT_CHANGE) {
            queryDigipassTokens();
        } else {
            finishFingerprintSet();
        }
    }

    /**
     * Shared by the PIN change and the fingerprint change. The device list is read on the io
     * thread, onTokenQueriesResult receives only whether it is empty, and a failed lookup returns
     * to IDLE.
     */
    private void queryDigipassTokens() {
        Disposable disposable = Single.fromCallable(digipassFinder::getDevices)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTokensQueried, this::onTokenQueryError);
        disposables.add(disposable);
    }

    /**
     * Only emptiness matters; the entries themselves are not examined.
     */
    private void onTokensQueried(List tokens) throws Throwable {
        onTokenQueriesResult(tokens.isEmpty());
    }

    /**
     * Handles errors not classified as invalid PIN, backend or network. In the first change step
     * it leaves for auth settings through returnToPinStart and then asks for the change-PIN
     * screen. In FINGERPRINT_CHANGE it shows the change fragment and leaves the setup state.
     */
    private void handleGeneralError() {
        if (state == PinStep.CHANGE_PIN_FIRST_STEP) {
            returnToPinStart();
            view.showChangePinScreen();
        } else if (state == PinStep.FINGERPRINT_CHANGE) {
            view.showFingerprintChangeFragment();
            resetFingerprintState();
        }
    }

    /**
     * Only the two flows that run signature checks get a message; the state is left unchanged, and
     * other states do nothing.
     */
    private void handleNetworkError() {
        if (state == PinStep.CHANGE_PIN_FIRST_STEP) {
            view.showChangePinNoInternet();
        } else if (state == PinStep.FINGERPRINT_CHANGE) {
            view.showNoInternetBiometricsDialog();
        }
    }

    private void handleBackendError() {
        if (state == PinStep.CHANGE_PIN_FIRST_STEP) {
            view.showChangePinDialog();
        } else if (state == PinStep.FINGERPRINT_CHANGE) {
            view.showFingerprintChangeDialog();
        }
    }

    /**
     * Without devices, fingerprint is enabled right away. With devices, a loading view is shown
     * and the backend must confirm the current authentication before enabling.
     */
    private void handleFingerprintChange(boolean noTokens) {
        if (noTokens) {
            startFingerprintChange();
        } else {
            showBiometricLoginError();
            startSignatureCheck(signatureChecker.checkAuthenticated());
        }
    }

    /**
     * Without devices there is nothing to check online, so the flow moves straight to choosing a
     * new PIN. With devices, the old PIN is checked against the backend when pinVerifier reports a
     * connection; offline, the change-PIN screen is shown again in the same state.
     */
    private void handleChangePinTokens(boolean noTokens) {
        if (noTokens) {
            startChangePinSecondStep();
        } else {
            view.hidePinProgress();
            if (pinVerifier.isConnected()) {
                view.showChangePinLoading();
                startSignatureCheck(signatureChecker.checkCredentials(oldPin));
            } else {
                view.showChangePinScreen();
            }
        }
    }

    /**
     * Routes by the state at the moment the lookup completes; in any other state the result is
     * dropped.
     */
    private void onTokenQueriesResult(boolean noTokens) {
        if (state == PinStep.CHANGE_PIN_FIRST_STEP) {
            handleChangePinTokens(noTokens);
        } else if (state == PinStep.FINGERPRINT_CHANGE) {
            handleFingerprintChange(noTokens);
        }
    }

    /**
     * Enables fingerprint on the io thread; doOnTerminate hides the biometric loading on both
     * success and error.
     */
    private void startFingerprintChange() {
        Disposable disposable = FingerprintHelper.enableFingerprint()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(this::hideBiometricLoading)
                .subscribe(this::onFingerprintChangeDone, this::onFingerprintActivationError);

        disposables.add(disposable);
    }

    private void onTokenQueryError(Throwable throwable) throws Throwable {
        Timber.e(throwable, "Error during querying tokens");
        resetToIdle();
    }

    @Override
    public void onResetPin() {
        resetPin();
    }

    /**
     * SignatureCheckMapper maps the timer's tick to the given check, which delays it by
     * SIGNATURE_CHECK_DELAY_MS. Before switching to the main thread, a true result stores the
     * validated PIN, and then onSignatureChecked runs. The disposable is also kept in
     * signatureCheckDisposable, so a new check replaces the earlier reference.
     */
    private void startSignatureCheck(Single<Boolean> signatureCheckObservable) {
        signatureCheckDisposable = Single.timer(SIGNATURE_CHECK_DELAY_MS, TimeUnit.MILLISECONDS)
                .flatMap(new SignatureCheckMapper(signatureCheckObservable))
                .map(this::onSignatureVerified)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSignatureChecked, this::onSignatureCheckError);

        disposables.add(signatureCheckDisposable);
    }

    /**
     * Storing happens inside the chain, before the result reaches the main thread; a false result
     * passes through untouched.
     */
    private boolean onSignatureVerified(boolean verified) {
        if (verified) {
            storeValidatedPin();
        }
        return verified;
    }

    /**
     * Skipped while oldPin is null; a storage failure is only logged at debug level and doesn't
     * fail the check.
     */
    private void storeValidatedPin() {
        if (oldPin != null) {
            try {
                OptionalFlagStoreProvider.create().setValue(oldPin);
            } catch (Exception e) {
                Timber.d("Unable to store online validated pin");
            }
        }
    }

    /**
     * Both loaders are hidden because the same chain serves the PIN change and the fingerprint
     * change.
     */
    private void onSignatureCheckError(Throwable throwable) throws Throwable {
        hideChangePinLoading();
        hideBiometricLoading();
        onSignatureCheckFailed(throwable);
    }

    /**
     * Order matters: invalid PIN is tested first, then backend, then network, and anything else is
     * general. For example, a throwable matching both backend and network is handled as backend.
     */
    private void onSignatureCheckFailed(Throwable throwable) {
        Timber.e(throwable, "Error during querying tokens");
        if (ErrorUtils.isInvalidPinError(throwable)) {
            onLoginPinIncorrect();
        } else if (ErrorUtils.isBackendError(throwable)) {
            handleBackendError();
        } else if (ErrorUtils.isNetworkError(throwable)) {
            handleNetworkError();
        } else {
            handleGeneralError();
        }
    }

    /**
     * A true result continues whichever flow started the check; false is treated like a wrong PIN
     * and returns to the PIN start.
     */
    private void onSignatureChecked(boolean successful) {
        if (successful) {
            if (state == PinStep.CHANGE_PIN_FIRST_STEP) {
                hideChangePinLoading();
                startChangePinSecondStep();
            } else if (state == PinStep.FINGERPRINT_CHANGE) {
                startFingerprintChange();
            }
        } else {
            onLoginPinIncorrect();
        }
    }

    /**
     * Shows the biometrics loading view while the fingerprint change signature check runs;
     * hideBiometricLoading removes it.
     */
    protected void showBiometricLoginError() {
        view.showBiometricsLoading();
    }

    /**
     * Drops the remembered old PIN. Only errors that isRecoverableError accepts lead to
     * onResetPinRequired; the rest are just reported and logged.
     */
    private void onOldPinError(Throwable throwable) {
        oldPin = null;

        ExceptionReporter.reportException(throwable);
        Timber.e(throwable, "Error while validate old pin");

        if (isRecoverableError(throwable)) {
            onResetPinRequired();
        }
    }

    /**
     * Every ProcessException counts, as does a DPAPPSFrameworkException with code -24305 or
     * -24304; everything else is false. For example, a DPAPPSFrameworkException with code -24304
     * returns true.
     */
    private boolean isRecoverableError(Throwable throwable) {
        if (throwable instanceof ProcessException) {
            return true;
        } else if (throwable instanceof DPAPPSFrameworkException) {
            int errorCode = ((DPAPPSFrameworkException) throwable).getErrorCode();
            return errorCode == -24305 || errorCode == -24304;
        }
        return false;
    }

    /**
     * Runs on the io thread from onChangePinFirstStep; an exception thrown here reaches
     * onOldPinError.
     */
    private Boolean validatePin(String pin) throws Exception {
        return pinValidator.getFlagOrDefault(pin, false);
    }

    /**
     * Runs on the io thread from onChangePinThirdStep, with oldPin as the first argument, so
     * oldPin must still hold the value accepted in step one.
     */
    private void changePin(String newPin) throws Throwable {
        SettingsWriterProvider.create().putString(oldPin, newPin);
    }

    private void cancelPinChange() {
        resetToIdle();
    }

    /**
     * Reached after a valid old PIN with no devices, after a successful signature check, or after
     * a failed write in step three.
     */
    private void startChangePinSecondStep() {
        state = PinStep.CHANGE_PIN_SECOND_STEP;
        view.showAuthSettingsScreen();
    }

    private void onPinChangeSuccess() {
        AnalyticsEvents.logEvent("PinChangeSuccessful");
        resetToIdle();
    }

    private void onOldPinValidationDone() throws Throwable {
        view.hideLoader();
        view.showPinError();
    }

    private void onChangePinSuccess() throws Throwable {
        view.hideLoader();
        onPinChangeSuccess();
    }

    /**
     * A failed write sends the user back to choose the new PIN; oldPin is kept, so the first step
     * isn't repeated.
     */
    private void onChangePinError(Throwable throwable) throws Throwable {
        ExceptionReporter.reportException(throwable);
        view.hideLoader();
        Timber.e(throwable, "Error while changing pin");
        startChangePinSecondStep();
    }

    /**
     * Validates the entered current PIN on the io thread; the result goes to onOldPinResult, and a
     * thrown error goes to onOldPinError.
     */
    private void onChangePinFirstStep(String pin) {
        view.showLoader();

        Disposable disposable = Single.fromCallable(() -> validatePin(pin))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::onOldPinValidationDone)
                .subscribe((result) -> onPinValidated(pin, result), this::onOldPinError);

        disposables.add(disposable);
    }

    private void onPinValidated(String oldPin, Boolean valid) throws Throwable {
        onOldPinResult(valid, oldPin);
    }

    /**
     * A valid old PIN is remembered, and the device lookup decides whether an online check is
     * needed. An invalid one shows the error for the validator's current mode and keeps the state
     * for another try.
     */
    private void onOldPinResult(boolean validate, String oldPin) {
        if (validate) {
            this.oldPin = oldPin;
            queryDigipassTokens();
        } else {
            view.showCheckPinError(pinValidator.getMode());
        }
    }

    /**
     * The new PIN is kept in the inherited pin field for comparison in step three; a PIN that
     * fails isValidPin leaves the state unchanged.
     */
    private void onChangePinSecondStep(String pin) {

        if (isValidPin(pin)) {
            this.pin = pin;
            state = PinStep.CHANGE_PIN_THIRD_STEP;
            view.showSettingsFragment();
        } else {
            view.showPinError();
            view.showWeakPasswordDialog();
        }
    }

    /**
     * Depends on pin from step two. A mismatch stays in the third step, and a match writes the new
     * PIN on the io thread.
     */
    private void onChangePinThirdStep(String pin) {

        if (!this.pin.equals(pin)) {
            view.showPinConfirmError();
        } else {
            view.showLoader();

            Disposable disposable = Completable.fromAction(() -> changePin(pin))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onChangePinSuccess, this::onChangePinError);
            disposables.add(disposable);
        }

    }

    /**
     * Uses the same strength rule as the second change step. An accepted PIN is kept in pin, and
     * the next input, the confirmation, goes to confirmNewPin.
     */
    private void onSetPinEntered(String pin) {
        if (!isValidPin(pin)) {
            AnalyticsEvents.logEvent("PinSetNotSecurePIN");
            view.showPinError();
            view.showWeakPasswordDialog();
            return;
        }
        this.pin = pin;
        startConfirmSetPin();
    }

    private void startConfirmSetPin() {
        state = PinStep.CONFIRM_SET_PIN;
        view.showSetPinConfirmation();
    }

    /**
     * The state returns to SET_PIN, so the next input is handled as a new PIN again.
     */
    private void backToSetPin() {
        view.clearPinFragments();
        state = PinStep.SET_PIN;
        view.showChangePinFirstStep();
    }

    private void showLoadingForFingerprintLogin(Disposable disposable) throws Throwable {
        view.showLoader();
    }

    /**
     * Switching on goes through the prompt in FINGERPRINT_CHANGE and then the device lookup in
     * onSuccess. Switching off deactivates fingerprint and clears the biometrics flag with no
     * prompt and no state change.
     */
    protected void onFingerprintToggled(boolean userWantFingerprint) {
        if (userWantFingerprint) {
            state = PinStep.FINGERPRINT_CHANGE;
            startFingerprintSetup();
        } else {
            AnalyticsEvents.logEvent("SettingsBiometricDeactivate");
            FingerprintHelper.deactivateFingerprint();
            biometricsStorageManager.setBiometricsFlagAsync(false);
        }
    }

    /**
     * FINGERPRINT_CHANGE, from the settings toggle, gets the enable dialog; any other state
     * becomes FINGERPRINT_SET and gets the login dialog. If authenticate throws, the dialog is
     * dismissed and the state falls back to IDLE.
     */
    private void startFingerprintSetup() {
        view.dismissAuthOverlays();
        if (state == PinStep.FINGERPRINT_CHANGE) {
            view.showEnableBiometricsDialog();
        } else {
            state = PinStep.FINGERPRINT_SET;
            view.showLoginBiometricsDialog();
        }
        try {
            biometricAuth.authenticate(this);
        } catch (FingerprintException e) {
            view.dismissAuthOverlays();
            state = PinStep.IDLE;
        }
    }

    /**
     * The three biometrics flags are written together with Completable.merge, which completes when
     * all three finish and errors on the first failure. Success shows the activation message.
     * Hiding the loader and leaving the setup state happen on both outcomes through doOnTerminate.
     */
    private void finishFingerprintSet() {
        Disposable markLoggedInCompletable = Completable.merge(Arrays.asList(
                biometricsStorageManager.markOptionPopupsSeenAsync(),
                biometricsStorageManager.enableBiometricsAsync(true),
                biometricsStorageManager.updateFingerprintAsync(true)
        ))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showLoadingForFingerprintSet)
                .doOnTerminate(this::completeFingerprintSet)
                .subscribe(this::onBiometricsActivated, throwable -> {
                    ExceptionReporter.reportException(throwable);
                    Timber.e(throwable, "Error while finish fingerprint set");
                });

        disposables.add(markLoggedInCompletable);
    }

    private void showLoadingForFingerprintSet(Disposable disposable) throws Throwable {
        view.showLoader();
    }

    private void completeFingerprintSet() throws Throwable {
        resetFingerprintState();

        view.hideLoader();
    }

    private void onBiometricsActivated() throws Throwable {
        AnalyticsEvents.logEvent("PinSetBiometricActivated");
        view.showActivationSuccess();
    }

    /**
     * Error path of the settings enable flow; it returns fully to IDLE, unlike
     * onFingerprintActivationFailed.
     */
    private void onFingerprintActivationError(Throwable throwable) {
        ExceptionReporter.reportException(throwable);
        Timber.e(throwable, "Error while finish fingerprint activation");
        resetFingerprintState();
        resetToIdle();
    }

    /**
     * Error path of biometric login. It does not call resetToIdle, so the state stays CHECK_PIN
     * and the check-PIN screen remains.
     */
    private void onFingerprintActivationFailed(Throwable throwable) throws Throwable {
        ExceptionReporter.reportException(throwable);
        resetFingerprintState();
        Timber.e(throwable, "Error while finish fingerprint activation");
    }

    @Override
    public void onRetryAuth() {
        resetToIdle();
    }

    /**
     * Disposes every pending chain, including a running signature check, before returning to auth
     * settings.
     */
    protected void dismissPinFlow() {
        disposables.clear();
        view.replaceWithAuthSettings();
    }

    /**
     * Leaves the change pin flow, otherwise shows the check pin screen again.
     */
    private void returnToPinStart() {
        if (state == PinStep.CHANGE_PIN_FIRST_STEP) {
            view.replaceWithAuthSettings();
        } else {
            showCheckPinScreen();
        }
    }

    @Override
    public void onPinEntered() {

    }

    /**
     * Runs after a fingerprint match in CHECK_PIN: fingerprint is enabled on the io thread with a
     * loader shown, and success continues as a verified login.
     */
    private void loginWithBiometrics() {
        Disposable fingerprintCompletable = FingerprintHelper.enableFingerprint()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showLoadingForFingerprintLogin)
                .doOnTerminate(view::hideLoader)
                .subscribe(this::onBiometricLoginSuccess, this::onFingerprintActivationFailed);

        disposables.add(fingerprintCompletable);
    }

    private void onBiometricLoginSuccess() throws Throwable {
        AnalyticsEvents.logEvent("LoginBiometric");
        onPinVerified();
    }

    @Override
    protected void handlePinInput(String pin) {
        // Routes each entered PIN by the current state; in IDLE, RESET and the fingerprint states
        // the input is ignored.
        switch (state) {
            case SET_PIN:
                onSetPinEntered(pin);
                break;
            case CONFIRM_SET_PIN:
                confirmNewPin(pin);
                break;
            case CHECK_PIN:
                loginWithPin(pin);
                break;
            case CHANGE_PIN_FIRST_STEP:
                onChangePinFirstStep(pin);
                break;
            case CHANGE_PIN_SECOND_STEP:
                onChangePinSecondStep(pin);
                break;
            case CHANGE_PIN_THIRD_STEP:
                onChangePinThirdStep(pin);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by a false signature result and invalid-PIN errors. The validator is reset, the flow
     * returns to its PIN start, and the error shows the validator's mode. A ProcessException from
     * these steps always passes isRecoverableError, so it leads to onResetPinRequired.
     */
    protected final void onLoginPinIncorrect() {
        AnalyticsEvents.logEvent("LoginPINIncorrectBackend");
        try {
            pinValidator.reset();
            returnToPinStart();
            hideChangePinLoading();
            view.showCheckPinError(pinValidator.getMode());
        } catch (ProcessException e) {
            ExceptionReporter.reportException(e);
            if (isRecoverableError(e)) {
                onResetPinRequired();
            }
        }
    }
}
