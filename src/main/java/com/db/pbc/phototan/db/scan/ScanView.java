/*
 * Screen operations the scan presenter drives: instructions or camera, settings, loading, success,
 * error, and finishing the step.
 */
package com.db.pbc.phototan.db.scan;

import com.db.pbc.phototan.db.mvp.ScreenView;

public interface ScanView extends ScreenView {

    void showInstructions();

    void startCamera();

    void showCameraFragment();

    void openAppSettings();

    void showSuccess();

    void showLoading();

    void hideLoading();

    void showError(Throwable e);

    void notifyScanFinished();
}
