/*
 * Runs a device security check off the main thread and, when it passes, makes sure the activation
 * controller is activated, reporting progress to an AuthFlowCallback. start is the only public
 * entry point: it shows loading at once, subscribes, and returns the Disposable the caller keeps
 * to cancel the run. The callback hears the outcome on the Android main thread.
 */
package com.db.pbc.phototan.db.auth.flow;

import com.db.pbc.phototan.db.provider.ActivationProvider;
import com.db.pbc.phototan.db.base.DeviceSecurityCheck;
import com.db.pbc.phototan.db.utils.ExceptionReporter;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import scheduler.android.AndroidSchedulers;

public final class BiometricAuthHelper {

    // Activates the controller once the device check has passed.
    private static Single<Boolean> observeAuthStatus(DeviceSecurityCheck deviceCheck,
                                                ActivationProvider.ActivationController controller) {
        return deviceCheck.check().map(passed -> {
            if (passed) {
                // activate() is skipped when the controller is already activated, so repeated runs
                // do not activate it twice; an exception thrown here fails the Single and reaches
                // the error handler.
                if (!controller.isActivated()) {
                    controller.activate();
                }
                return true;
            } else {
                // A failed check is not an error: the subscriber only hides loading and calls
                // neither onAuthSuccess nor showError.
                return false;
            }
        });
    }

    private static Disposable subscribeAuth(DeviceSecurityCheck deviceCheck,
                                     ActivationProvider.ActivationController controller,
                                     AuthFlowCallback callback) {
        // Called synchronously on the thread that calls start, before subscribing, so loading
        // shows even before the check begins.
        callback.showLoading();

        // subscribeOn moves the subscription onto the io scheduler, while observeOn delivers both
        // the result and any error on the main thread.
        return observeAuthStatus(deviceCheck, controller)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    callback.hideLoading();

                    if (success) {
                        callback.onAuthSuccess();
                    }
                }, throwable -> {
                    ExceptionReporter.reportException(throwable);

                    callback.hideLoading();
                    // Every failure maps to code 0; the throwable itself goes only to the
                    // reporter.
                    callback.showError(0);
                });
    }

    public static Disposable start(DeviceSecurityCheck deviceCheck,
                                            ActivationProvider.ActivationController controller,
                                            AuthFlowCallback callback) {
        // The returned Disposable is the only handle on the run; disposing it stops the callbacks
        // from being delivered.
        return subscribeAuth(deviceCheck, controller, callback);
    }

}
