/*
 * Screen operations the scan presenter drives: the camera, errors, transaction display, activation
 * and deactivation prompts, and the dialog for too many devices.
 */
package com.db.pbc.phototan.db.activities.scan;

import com.db.pbc.phototan.db.model.approval.ApprovalPayload;
import com.db.pbc.phototan.db.mvp.ScreenView;

public interface ScanView extends ScreenView {
  void showCameraFragment();
  void showError(Throwable throwable);
  void showDeactivateConfirm(String id, DeactivateConfirmListener listener);
  void showStartActivationDialog();
  void openNewActivation();
  void showTransaction(ApprovalPayload payload);
  void onCameraPermissionGranted();
  void onDeactivated();
  void showMaxAccountsError(Throwable th);
}
