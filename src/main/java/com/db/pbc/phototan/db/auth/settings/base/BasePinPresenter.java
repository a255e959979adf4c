package com.db.pbc.phototan.db.auth.settings.base;

import com.db.pbc.phototan.db.provider.security.pin.SettingsReaderProvider;
import com.db.pbc.phototan.db.provider.security.pin.SettingsWriterProvider;
import com.db.pbc.phototan.db.mvp.BasePresenter;
import com.db.pbc.phototan.db.utils.AnalyticsEvents;
import com.db.pbc.phototan.db.utils.ExceptionReporter;

import e.a.a.b.l;
import e.a.a.c.c_2;
import e.a.a.i.a_2;

/**
 * Shared PIN logic: pin holds the first entry that confirmNewPin compares against, and state
 * starts at IDLE.
 */
public abstract class BasePinPresenter<V extends PinView> extends BasePresenter<V> implements PinPresenter {
    protected String pin;
    protected SettingsReaderProvider.SettingsReader pinValidator = SettingsReaderProvider.create();
    protected PinStep state = PinStep.IDLE;

    public BasePinPresenter(V view) {
        super(view);
    }

    @Override
    public void onPinEntered(String pin) {
        // Only complete six-digit PINs are handled
        if (pin.length() != 6) {
            return;
        }

        handlePinInput(pin);
    }

    protected abstract void handlePinInput(String pin);
    protected abstract void startPinSetup();

    /**
     * A PIN is valid only if it has six characters and the validator's optional flag is false for
     * it.
     */
    protected boolean isValidPin(String pin) {
        return !pinValidator.getOptionalFlag(pin)
                && pin.length() == 6;
    }

    /**
     * On a match, the new PIN is written off the main thread and the screen stays unlocked until
     * the write succeeds or fails. A mismatch is passed to the subclass.
     */
    protected void confirmNewPin(final String newPin) {
        if (pin.equals(newPin)) {
            view.unlockScreen();

            // The write runs on the a_2.b() scheduler, and its result is delivered on
            // e.a.a.a.b.b_2.b().
            e.a.a.b.b_2 completable = e.a.a.b.b_2
                    .j(() -> SettingsWriterProvider.create().write(null, newPin))
                    .r(a_2.b())
                    .l(e.a.a.a.b.b_2.b());

            c_2 disposable = completable.p(
                    () -> {
                        onNewPinConfirmed();
                    },
                    throwable -> {
                        onPinConfirmError(throwable);
                    }
            );

            // Adding the subscription to disposables lets the presenter dispose of it when it is
            // torn down.
            disposables.c(disposable);

            return;
        }

        onPinMismatch();
    }

    private void onNewPinConfirmed() {
        view.lockScreen();
        view.hidePinProgress();
        onPinChanged();
    }

    @Override
    public void onPinConfirmRetry() {
        view.showPinError();
    }

    private void onPinConfirmError(Throwable throwable) {
        ExceptionReporter.reportException(throwable);
        view.lockScreen();
    }

    protected abstract void onPinMismatch();
    protected abstract void onPinChanged();

    /**
     * Setting state to RESET marks that only the reset dialog's action should follow.
     */
    protected void onResetPinRequired() {
        AnalyticsEvents.logEvent("AppResetPinIncorrect");

        state = PinStep.RESET;
        view.showPinResetDialog();
    }

    @Override
    public void onCheckPinRetry() {
        view.showPinError();
    }

    protected abstract void onPinVerified();

    /**
     * The screen is unlocked on the observing scheduler, the check runs on a_2.b(), and the result
     * comes back on e.a.a.a.b.b_2.b(). If the chain completes without a value, the screen is
     * locked and the PIN is cleared.
     */
    public void loginWithPin(String pin) {
        AnalyticsEvents.logEvent("LoginPIN");

        l<Boolean> maybe = l.n(pin)
                .p(e.a.a.a.b.b_2.b())
                .e(this::showLoadingOnPinCheck)
                .p(a_2.b())
                .o(input -> verifyPin(pin, input))
                .p(e.a.a.a.b.b_2.b())
                .d(this::onPinLoginFailed);

        c_2 disposable = maybe.r(
                this::onPinLoginResult,
                this::onPinLoginError
        );

        disposables.c(disposable);
    }

    /**
     * Any error during the check leads straight to the reset dialog, not to a retry.
     */
    private void onPinLoginError(Throwable throwable) throws Throwable {
        ExceptionReporter.reportException(throwable);
        onResetPinRequired();
    }

    private void onPinLoginResult(Boolean result) throws Throwable {
        view.hidePinProgress();
        handlePinCheckResult(result);
    }

    private void onPinLoginFailed() throws Throwable {
        view.lockScreen();
        view.showPinError();
    }

    /**
     * The input argument is not used; only pin is checked.
     */
    private Boolean verifyPin(String pin, String input) throws Throwable {
        return pinValidator.getFlag(pin);
    }

    private void showLoadingOnPinCheck(c_2 disposable) throws Throwable {
        view.unlockScreen();
    }

    /**
     * On a failed check the entry is cleared and the attempt dialog is shown, using the
     * validator's mode as the attempt count.
     */
    private void handlePinCheckResult(boolean result) {
        if (!result) {
            AnalyticsEvents.logEvent("LoginPINIncorrectChecksum");

            view.showPinError();
            view.showCheckPinError(pinValidator.getMode());

            return;
        }

        onPinVerified();
    }
}
