package com.db.pbc.phototan.db.activities.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.activities.home.HomeActivity;
import com.db.pbc.phototan.db.activities.newactivation.ActivationFlow;
import com.db.pbc.phototan.db.activities.newactivation.NewActivationActivity;
import com.db.pbc.phototan.db.base.Transitions.TransitionType;
import com.db.pbc.phototan.db.binding.ActivityScanBinding;
import com.db.pbc.phototan.db.error.ApplicationException;
import com.db.pbc.phototan.db.factory.permission.PermissionsCheckerFactory;
import com.db.pbc.phototan.db.activation.ui.ActivateDialogFragment;
import com.db.pbc.phototan.db.ui.camera.CameraFragment;
import com.db.pbc.phototan.db.ui.camera.CameraListener;
import com.db.pbc.phototan.db.ui.error.ThrowableErrorFragment;
import com.db.pbc.phototan.db.ui.error.popup.ThrowableErrorDialog;
import com.db.pbc.phototan.db.transaction.TransactionFragment;
import com.db.pbc.phototan.db.transaction.TransactionListener;
import com.db.pbc.phototan.db.model.approval.ApprovalPayload;
import com.db.pbc.phototan.db.mvp.BaseActivity;
import com.db.pbc.phototan.db.utils.AnalyticsEvents;
import com.db.pbc.phototan.db.views.dialogs.ConfirmDialog;

/**
 * Scan screen: the camera reads a code, the presenter parses it, and the result becomes a
 * transaction, an activation, a deactivation prompt or an error.
 */
public class ScanActivity extends BaseActivity<ScanPresenter> implements ScanView, CameraListener,
    ThrowableErrorFragment.ThrowableErrorFragmentListener, TransactionListener,
    ThrowableErrorDialog.ThrowableErrorPopupListener, ActivateDialogFragment.StartActivationListener {

  private static final String START_ACTIVATION_DIALOG = "START_ACTIVATION_DIALOG";
  private static final String MAX_ACCOUNTS_ERROR_DIALOG = "MAX_ACCOUNTS_ERROR_DIALOG";
  private CameraFragment cameraFragment;
  private ActivityScanBinding binding;
  private ConfirmDialog dialogHelper;
  private PermissionsCheckerFactory.PermissionsChecker permissionsChecker;
  private boolean isRequestingCameraPermission = false;

  @Override
  protected b.q.a_2 createViewBinding() {
    binding = ActivityScanBinding.inflate(getLayoutInflater());
    return binding;
  }

  @Override
  protected ScanPresenter createPresenter() {
    return new ScanPresenterImpl(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    permissionsChecker = PermissionsCheckerFactory.create();
    presenter.start();
  }

  @Override
  protected void onResume() {
    // Capture restarts only when the fragment exists, passes its own check and is not already
    // capturing, so a second start is avoided.
    if (cameraFragment != null && cameraFragment.x2() && !cameraFragment.isCapturing()) {
      binding.fragmentContainer.setVisibility(View.VISIBLE);
      cameraFragment.resumeCapture();
    }
    super.onResume();
  }

  @Override
  protected void onPause() {
    if (cameraFragment != null) {
      cameraFragment.pauseCapture();
    }
    super.onPause();
  }

  /**
   * Dismissing the dialog avoids leaving it attached to a destroyed window.
   */
  @Override
  protected void onDestroy() {
    if (dialogHelper != null) {
      dialogHelper.dismiss();
      dialogHelper = null;
    }
    super.onDestroy();
  }

  private void addFragment(Fragment fragment) {
    // Uses add, so the camera stays underneath the error and transaction fragments pushed over it.
    a3().i().b(R.id.fragment_container, fragment).j();
  }

  @Override
  public void showCameraFragment() {
    cameraFragment = CameraFragment.newInstance(getString(R.string.general_scan));
    addFragment(cameraFragment);
  }

  @Override
  public void showError(Throwable throwable) {
    AnalyticsEvents.logEvent("PhototanError");
    pushFragment(ThrowableErrorFragment.newInstance(throwable));
  }

  @Override
  public void showMaxAccountsError(Throwable th) {
    ThrowableErrorDialog.newInstance(th).E4(a3(), MAX_ACCOUNTS_ERROR_DIALOG);
  }

  @Override
  public void showTransaction(ApprovalPayload payload) {
    pushFragment(TransactionFragment
        .newInstance(payload, TransactionFragment.Origin.SCAN));
  }

  @Override
  public void showStartActivationDialog() {
    ActivateDialogFragment.newInstance().E4(a3(), START_ACTIVATION_DIALOG);
  }

  /**
   * Both the cancel and dismiss actions map to back, which cancels the scan and returns home.
   */
  @Override
  public void showDeactivateConfirm(String id, DeactivateConfirmListener listener) {
    dialogHelper = new ConfirmDialog(this,
        getString(R.string.scan_dialog_deactivate_title),
        getString(R.string.scan_dialog_deactivate_message, id),
        getString(R.string.general_yes),
        getString(R.string.general_no),
        listener::onConfirm,
        this::onBackPressed,
        this::onBackPressed,
        true);
    dialogHelper.show();
  }

  @Override
  public void onDeactivated() {
    onBackPressed();
  }

  @Override
  public void openNewActivation() {
    navigateTo(NewActivationActivity.createIntent(this, ActivationFlow.SECOND_ACTIVATION_SCANNED),
        TransitionType.SLIDE_IN);
  }

  @Override public void onStartActivation() {
    presenter.startActivation();
  }

  /**
   * With fragments on the back stack, back just pops the top one. With none, the camera is paused
   * and activation data is cleared before returning home as cancelled.
   */
  @Override public void onTransactionCancelled() {
    if (a3().c0() > 0) {
      a3().G0();
    } else {
      pauseCamera();
      presenter.resetActivation();
      returnHomeCancelled();
    }
  }

  private void returnHomeCancelled() {
    final Intent result = new Intent(ScanActivity.this, HomeActivity.class);
    setResult(Activity.RESULT_CANCELED, result);
    navigateTo(result, TransitionType.SLIDE_OUT);
  }

  @Override
  public void onTransactionApproved() {
    returnHomeApproved();
  }

  @Override
  public void onTransactionDeclined() {
    //do nothing
  }

  private void returnHomeApproved() {
    final Intent result = new Intent(ScanActivity.this, HomeActivity.class);
    result.putExtra("transaction_approved", true);
    navigateTo(result, TransitionType.SLIDE_OUT);
  }

  private void resumeCamera() {
    if (cameraFragment != null) {
      cameraFragment.resumeCapture();
    }
  }

  private void pauseCamera() {
    if (cameraFragment != null) {
      cameraFragment.pauseCapture();
    }
  }

  @Override
  public void onErrorDismissed() {
    a3().G0();
  }

  @Override
  public void onCodeCaptured(final String response) {
    presenter.onCodeScanned(response);
  }

  @Override
  public void onCaptureError(final Throwable th) {
    // Only this exact class, not subclasses, is read as a missing camera permission and leads to a
    // permission request; any other error shows the error screen.
    if (th.getClass() == ApplicationException.class) {
      isRequestingCameraPermission = true;
      permissionsChecker.requestPermission(this);
    } else {
      showError(th);
    }
  }

  @Override
  public void onCameraCancelled() {
    onBackPressed();
  }

  @Override
  public void onBackPressed() {
    onTransactionCancelled();
  }

  @Override
  public void onCameraPermissionGranted() {
    resumeCamera();
  }

  @Override
  public void onPopupDismissed() {
    presenter.resetAndResume();
  }

  @Override
  public void onActivationDismissed() {
    presenter.resetAndResume();
  }

  /**
   * Without the permission, the screen cannot scan and goes back to home.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    isRequestingCameraPermission = false;
    if (permissionsChecker.hasPermission(this)) {
      resumeCamera();
    } else {
      onBackPressed();
    }
  }
}
