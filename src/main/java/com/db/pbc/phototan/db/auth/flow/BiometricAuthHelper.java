package com.db.pbc.phototan.db.auth.flow;

import com.db.pbc.phototan.db.provider.ActivationProvider;
import com.db.pbc.phototan.db.base.DeviceSecurityCheck;
import com.db.pbc.phototan.db.utils.ExceptionReporter;

import e.a.a.a.b.b_2;
import e.a.a.b.l;
import e.a.a.c.c_2;
import e.a.a.i.a_2;

public final class BiometricAuthHelper {

    // Activates the controller once the device check has passed.
    private static l<Boolean> observeAuthStatus(DeviceSecurityCheck deviceCheck,
                                                ActivationProvider.ActivationController controller) {
        // Emits true only when the check passes; activate runs at most once, since an already
        // activated controller is left alone.
        return deviceCheck.check().o(passed -> {
            if (passed) {
                if (!controller.isActivated()) {
                    controller.activate();
                }
                return true;
            } else {
                return false;
            }
        });
    }

    /**
     * Loading is shown before the chain is built, so every path in the subscriber must hide it
     * again, both on success and on error.
     */
    private static c_2 subscribeAuth(DeviceSecurityCheck deviceCheck,
                                     ActivationProvider.ActivationController controller,
                                     AuthFlowCallback callback) {
        callback.showLoading();

        return observeAuthStatus(deviceCheck, controller)
                .t(a_2.b())
                .p(b_2.b())
                .r(success -> {
                    callback.hideLoading();

                    // A false result hides loading but calls neither onAuthSuccess nor showError,
                    // so a failed device check ends silently.
                    if (success) {
                        callback.onAuthSuccess();
                    }
                }, throwable -> {
                    // Errors are reported first, then the loading state is cleared before
                    // showError so the error is not shown under a spinner.
                    ExceptionReporter.reportException(throwable);

                    callback.hideLoading();
                    callback.showError(0);
                });
    }

    /**
     * The returned handle is the caller's to keep and dispose; nothing here cancels the
     * subscription.
     */
    public static c_2 start(DeviceSecurityCheck deviceCheck,
                                            ActivationProvider.ActivationController controller,
                                            AuthFlowCallback callback) {
        return subscribeAuth(deviceCheck, controller, callback);
    }

}
