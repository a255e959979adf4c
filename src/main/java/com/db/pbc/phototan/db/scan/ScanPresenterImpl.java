package com.db.pbc.phototan.db.scan;

import com.db.pbc.phototan.db.error.TimeoutErrorInfo;
import com.db.pbc.phototan.db.error.TimeoutErrorMessage;
import com.db.pbc.phototan.db.error.login.ActivationFirstCodeErrorInfo;
import com.db.pbc.phototan.db.error.login.LoginTooManyDevicesSettingsErrorInfo;
import com.db.pbc.phototan.db.provider.device.DeviceRepositoryProvider;
import com.db.pbc.phototan.db.provider.activation.DigipassSessionProvider;
import com.db.pbc.phototan.db.provider.activation.ResponseCalculatorProvider;
import com.db.pbc.phototan.db.factory.session.SessionFactory;
import com.db.pbc.phototan.db.message.ActivationMessage;
import com.db.pbc.phototan.db.mvp.BasePresenter;
import com.db.pbc.phototan.db.activation.ActivationStorageManager;
import com.db.pbc.phototan.db.utils.CameraPermission;

import d.e.a.a_2;
import e.a.a.b.b_2;
import e.a.a.c.c_2;

/**
 * Turns a scanned code into an activation: it parses the code into a session message, validates
 * it, and stores the derived device code.
 */
public class ScanPresenterImpl extends BasePresenter<ScanView> implements ScanPresenter {

    private final CameraPermission permissionsChecker;
    /**
     * Tracks whether the user declined without a further rationale, so a later retry goes straight
     * to app settings.
     */
    private boolean cameraPermanentlyDenied;

    public ScanPresenterImpl(ScanView view, CameraPermission permissionsChecker) {
        super(view);
        this.permissionsChecker = permissionsChecker;
    }

    @Override
    public void start() {
        requestPermission(this::handleInitialPermission);
    }

    @Override
    public void onCodeScanned(String code) {
        // The work runs in the background and results arrive on the main thread. The subscription
        // is kept in disposables so it can be cleared with the presenter.
        c_2 subscription =
                e.a.a.b.l.l(() -> SessionFactory.create().activate(code))
                        .j(this::createScanCompletable)
                        .r(e.a.a.i.a_2.b())
                        .l(e.a.a.a.b.b_2.b())
                        .h(this::showLoadingProgress)
                        .p(
                                view::showSuccess,
                                this::handleScanError
                        );
        disposables.c(subscription);
    }

    @Override
    public void onRetry() {
        view.startCamera();
    }

    @Override
    public void onCameraPermissionRequested() {
        requestPermission(this::handlePermissionWhileRetrying);
    }

    @Override
    public void onCancel() {
        view.notifyScanFinished();
    }

    @Override
    public void onError(Throwable throwable) {
        reportError(throwable);
    }

    private void handleInitialPermission(a_2 cameraPermissionResult) {
        if (cameraPermissionResult.b) {
            view.showCameraFragment();
        } else if (cameraPermissionResult.c) {
            view.showInstructions();
        } else {
            // camera permission declined by the user
            view.showInstructions();
            cameraPermanentlyDenied = true;
        }
    }

    private void handlePermissionWhileRetrying(a_2 cameraPermissionResult) {
        // Once permanently denied, a retry that still lacks permission can only be fixed in
        // settings.
        if (cameraPermanentlyDenied && !cameraPermissionResult.b) {
            view.openAppSettings();
        } else if (cameraPermissionResult.b) {
            view.showCameraFragment();
        } else {
            // A refusal without a rationale flag means the system will no longer prompt, so it is
            // marked permanent.
            if (!cameraPermissionResult.c) {
                cameraPermanentlyDenied = true;
            }
        }
    }

    private void showLoadingProgress(c_2 disposable) throws Throwable {
        view.showLoading();
    }

    private b_2 createScanCompletable(ActivationMessage message) {
        // Only license-activation messages are accepted; any other type fails with the first-code
        // error.
        if (message.getMessageType() == ActivationMessage.MessageType.LicenseActivationMessageType) {
            return b_2.j(() -> {
                int devicesNo = DeviceRepositoryProvider.create().getDevices().size();
                // The limit is inclusive: with 8 existing devices, a ninth is refused.
                if (devicesNo >= 8) {
                    throw new LoginTooManyDevicesSettingsErrorInfo();
                }
                DigipassSessionProvider.create().open();
                String deviceCode = ResponseCalculatorProvider.create().calculate(message.getMessage());
                // The device code is stored only after the device limit check and session
                // initialization have both passed.
                ActivationStorageManager.getInstance().setDeviceCode(deviceCode);
            });
        }
        return b_2.i(new ActivationFirstCodeErrorInfo());
    }

    private void handleScanError(Throwable error) {
        // Hides the loading popup that was shown on subscribe before the error dialog appears.
        view.hideLoading();
        reportError(error);
    }

    private void reportError(Throwable throwable) {
        // Only the too-many-devices and timeout errors keep their own message; every other error
        // is shown as the generic first-code error.
        if (throwable instanceof LoginTooManyDevicesSettingsErrorInfo) {
            view.showError(throwable);
        } else if (throwable instanceof TimeoutErrorInfo) {
            view.showError(new TimeoutErrorMessage());
        } else {
            view.showError(new ActivationFirstCodeErrorInfo());
        }
    }

    /**
     * Each request adds a subscription to disposables, so repeated retries accumulate until the
     * presenter clears them.
     */
    private void requestPermission(PermissionCallback permissionResultCallback) {
        c_2 cameraPermissionSubscription = permissionsChecker
                .requestCameraPermission()
                .y(permissionResultCallback::onPermissionResult);
        disposables.c(cameraPermissionSubscription);
    }

    public interface PermissionCallback {
        void onPermissionResult(a_2 cameraPermissionResult);
    }
}
