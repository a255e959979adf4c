/*
 * Drives PIN entry for a PIN screen: text from the view reaches onPinEntered, and only
 * six-character input is passed to the subclass through handlePinInput. confirmNewPin stores a
 * matching new PIN, and loginWithPin checks an entered one. Reads go through the shared
 * pinValidator, and each write uses a writer created for that call. Rx work runs on the io
 * scheduler with results delivered on the main thread, and every subscription is added to the
 * inherited disposables. Subclasses decide the steps and react to mismatch, change and successful
 * verification.
 */
package com.db.pbc.phototan.db.auth.settings.base;

import com.db.pbc.phototan.db.provider.security.pin.SettingsReaderProvider;
import com.db.pbc.phototan.db.provider.security.pin.SettingsWriterProvider;
import com.db.pbc.phototan.db.mvp.BasePresenter;
import com.db.pbc.phototan.db.utils.AnalyticsEvents;
import com.db.pbc.phototan.db.utils.ExceptionReporter;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import scheduler.android.AndroidSchedulers;

public abstract class BasePinPresenter<V extends PinView> extends BasePresenter<V> implements PinPresenter {
    /**
     * The PIN kept from an earlier step, which confirmNewPin compares against; it must be non-null
     * before confirmNewPin runs, since equals is called on it.
     */
    protected String pin;
    protected SettingsReaderProvider.SettingsReader pinValidator = SettingsReaderProvider.create();
    /**
     * The current step of the flow; it starts at IDLE and onResetPinRequired moves it to RESET.
     */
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
     * True only when the validator does not flag the PIN as weak and it has six characters;
     * isWeakPin is asked first, so it also sees input of other lengths.
     */
    protected boolean isValidPin(String pin) {
        return !pinValidator.isWeakPin(pin)
                && pin.length() == 6;
    }

    /**
     * On a match, the new PIN is written off the main thread and the loader shows until the write
     * succeeds or fails. A mismatch is passed to the subclass.
     */
    protected void confirmNewPin(final String newPin) {
        if (pin.equals(newPin)) {
            view.showLoader();

            // The write runs on the io scheduler, and its result is delivered on
            // the main thread.
            Completable completable = Completable
                    .fromAction(() -> SettingsWriterProvider.create().putString(null, newPin))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            Disposable disposable = completable.subscribe(
                    () -> {
                        onNewPinConfirmed();
                    },
                    throwable -> {
                        onPinConfirmError(throwable);
                    }
            );

            disposables.add(disposable);

            // Returning here keeps a matched PIN from also reaching onPinMismatch below.
            return;
        }

        onPinMismatch();
    }

    /**
     * Runs on the main thread after the write completes: the loader and keyboard are hidden before
     * the subclass's onPinChanged runs.
     */
    private void onNewPinConfirmed() {
        view.hideLoader();
        view.hidePinProgress();
        onPinChanged();
    }

    @Override
    public void onPinConfirmRetry() {
        view.showPinError();
    }

    /**
     * A failed write is reported and the loader is hidden; no subclass hook runs, so the step and
     * the entered PIN stay as they were.
     */
    private void onPinConfirmError(Throwable throwable) {
        ExceptionReporter.reportException(throwable);
        view.hideLoader();
    }

    protected abstract void onPinMismatch();
    protected abstract void onPinChanged();

    /**
     * Shows the dialog whose OK button, in PinActivity, calls back into onResetPin.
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
     * The loader is shown on the observing scheduler, the check runs on the io scheduler, and the
     * result comes back on the main thread. Once the chain ends, either way, the loader is hidden
     * and the PIN is cleared.
     */
    public void loginWithPin(String pin) {
        AnalyticsEvents.logEvent("LoginPIN");

        // doFinally calls onPinLoginFailed after the success or error handler returns, and also on
        // disposal, so the loader is hidden and the entry cleared in every outcome, including a
        // correct PIN.
        Single<Boolean> maybe = Single.just(pin)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showLoadingOnPinCheck)
                .observeOn(Schedulers.io())
                .map(input -> verifyPin(pin, input))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::onPinLoginFailed);

        Disposable disposable = maybe.subscribe(
                this::onPinLoginResult,
                this::onPinLoginError
        );

        disposables.add(disposable);
    }

    /**
     * Any error thrown while checking, as opposed to a false result, is reported and leads to the
     * reset dialog.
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
        view.hideLoader();
        view.showPinError();
    }

    private Boolean verifyPin(String pin, String input) throws Throwable {
        return pinValidator.getFlag(pin);
    }

    private void showLoadingOnPinCheck(Disposable disposable) throws Throwable {
        view.showLoader();
    }

    /**
     * A false result logs an event, clears the entry and opens the attempts dialog; only true
     * reaches onPinVerified.
     */
    private void handlePinCheckResult(boolean result) {
        if (!result) {
            AnalyticsEvents.logEvent("LoginPINIncorrectChecksum");

            view.showPinError();
            // The validator's mode is passed as the attempts count; PinActivity shows five minus
            // it, so a mode of 2 displays 3 of 5.
            view.showCheckPinError(pinValidator.getMode());

            return;
        }

        onPinVerified();
    }
}
