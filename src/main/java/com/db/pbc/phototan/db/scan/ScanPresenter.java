/*
 * Presenter actions for the scan screen: scanned codes, retry, permission request, cancel, errors.
 */
package com.db.pbc.phototan.db.scan;

import com.db.pbc.phototan.db.mvp.Presenter;

public interface ScanPresenter extends Presenter {

    void onCodeScanned(String code);

    void onRetry();

    void onCameraPermissionRequested();

    void onCancel();

    void onError(Throwable throwable);
}
