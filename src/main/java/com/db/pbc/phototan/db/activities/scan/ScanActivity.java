/*
 * Hosts the scanning screen: the presenter first asks for the camera fragment, whose captured
 * codes return to the presenter, which answers by showing a transaction, an activation prompt, a
 * deactivation confirmation or an error. Capture is paused and resumed with the activity
 * lifecycle, after permission results and after popups are dismissed. Back, camera cancel,
 * deactivation and the confirmation's no-paths all funnel into onTransactionCancelled. That method
 * pops the fragment back stack when it has entries; otherwise it resets activation data and
 * returns home with a cancelled result. Approval returns home with a transaction_approved extra
 * instead.
 */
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
import com.db.pbc.phototan.db.base.BaseActivity.TransitionType;
import com.db.pbc.phototan.db.binding.ActivityScanBinding;
import com.db.pbc.phototan.db.error.ApplicationException;
import com.db.pbc.phototan.db.factory.fingerprint.FingerprintGateFactory;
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
import com.db.pbc.phototan.db.views.dialog.ConfirmDialog;

public class ScanActivity extends BaseActivity<ScanPresenter> implements ScanView, CameraListener,
    ThrowableErrorFragment.ThrowableErrorFragmentListener, TransactionListener,
    ThrowableErrorDialog.ThrowableErrorPopupListener, ActivateDialogFragment.StartActivationListener {

  /**
   * Fragment manager tags for the two dialogs shown with show().
   */
  private static final String START_ACTIVATION_DIALOG = "START_ACTIVATION_DIALOG";
  private static final String MAX_ACCOUNTS_ERROR_DIALOG = "MAX_ACCOUNTS_ERROR_DIALOG";
  /**
   * Null until showCameraFragment runs; every use here checks for null first.
   */
  private CameraFragment cameraFragment;
  private ActivityScanBinding binding;
  /**
   * Holds the deactivation dialog so onDestroy can dismiss it; it is overwritten each time a
   * confirmation is shown.
   */
  private ConfirmDialog dialogHelper;
  /**
   * Created in onCreate; onCaptureError and onRequestPermissionsResult call it, so both rely on
   * onCreate having run.
   */
  private FingerprintGateFactory.FingerprintGate permissionsChecker;
  /**
   * Set to true when a capture error takes the permission path, and back to false once a
   * permission result arrives.
   */
  private boolean isRequestingCameraPermission = false;

  @Override
  protected androidx.viewbinding.ViewBinding createViewBinding() {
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
    permissionsChecker = FingerprintGateFactory.create();
    presenter.start();
  }

  @Override
  protected void onResume() {
    // Resumes only when the fragment is attached and not already capturing, making the container
    // visible first; this runs before super.onResume.
    if (cameraFragment != null && cameraFragment.isAdded() && !cameraFragment.isCapturing()) {
      binding.fragmentContainer.setVisibility(View.VISIBLE);
      cameraFragment.resumeCapture();
    }
    super.onResume();
  }

  @Override
  protected void onPause() {
    // Capture is paused before super.onPause runs.
    if (cameraFragment != null) {
      cameraFragment.pauseCapture();
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // The dialog is dismissed so it does not outlive this activity, and the field is then cleared.
    if (dialogHelper != null) {
      dialogHelper.dismiss();
      dialogHelper = null;
    }
    super.onDestroy();
  }

  /**
   * Adds on top of the container's current content without a back stack entry. It allows state
   * loss, so it still commits after onSaveInstanceState.
   */
  protected void addFragment(Fragment fragment) {
    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitAllowingStateLoss();
  }

  @Override
  public void showCameraFragment() {
    cameraFragment = CameraFragment.newInstanceWithTitle(getString(R.string.general_scan));
    addFragment(cameraFragment);
  }

  /**
   * Goes through super.addFragment rather than this class's own addFragment, as showTransaction
   * does; every call also logs an error event.
   */
  @Override
  public void showError(Throwable throwable) {
    AnalyticsEvents.logEvent("PhototanError");
    super.addFragment(ThrowableErrorFragment.newInstance(throwable));
  }

  @Override
  public void showMaxAccountsError(Throwable th) {
    ThrowableErrorDialog.newInstance(th).show(getSupportFragmentManager(), MAX_ACCOUNTS_ERROR_DIALOG);
  }

  @Override
  public void showTransaction(ApprovalPayload payload) {
    super.addFragment(TransactionFragment
        .newInstance(payload, TransactionFragment.TransactionSource.SCAN));
  }

  @Override
  public void showStartActivationDialog() {
    ActivateDialogFragment.newInstance().show(getSupportFragmentManager(), START_ACTIVATION_DIALOG);
  }

  /**
   * The id is formatted into the message. Yes runs the listener, while no and the two callbacks
   * after it call onBackPressed, which ends in onTransactionCancelled.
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
    startWithSlideIn(NewActivationActivity.createIntent(this, ActivationFlow.SECOND_ACTIVATION_SCANNED),
        TransitionType.SLIDE_IN);
  }

  @Override public void onStartActivation() {
    presenter.startActivation();
  }

  /**
   * With back stack entries, only the top fragment is removed and the camera is left alone. With
   * none, capture stops, activation data is reset and the user is sent home.
   */
  @Override public void onTransactionCancelled() {
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      getSupportFragmentManager().popBackStack();
    } else {
      pauseCamera();
      presenter.resetActivation();
      returnHomeCancelled();
    }
  }

  /**
   * RESULT_CANCELED is set on this activity, and the same intent is then started to open the home
   * screen.
   */
  private void returnHomeCancelled() {
    final Intent result = new Intent(ScanActivity.this, HomeActivity.class);
    setResult(Activity.RESULT_CANCELED, result);
    startWithSlideIn(result, TransitionType.SLIDE_OUT);
  }

  @Override
  public void onTransactionApproved2() {
    returnHomeApproved();
  }

  @Override
  public void onTransactionDeclined() {
    //do nothing
  }

  /**
   * Unlike the cancel path, no activity result is set; the approval flag travels only as an intent
   * extra.
   */
  private void returnHomeApproved() {
    final Intent result = new Intent(ScanActivity.this, HomeActivity.class);
    result.putExtra("transaction_approved", true);
    startWithSlideIn(result, TransitionType.SLIDE_OUT);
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
  public void onErrorAcknowledged2() {
    getSupportFragmentManager().popBackStack();
  }

  @Override
  public void onCodeCaptured(final String response) {
    presenter.onCodeScanned(response);
  }

  @Override
  public void onCaptureError(final Throwable th) {
    // Exact class comparison: only a plain ApplicationException takes the permission path, and
    // every other error, subclasses included, shows the error fragment.
    if (th.getClass() == ApplicationException.class) {
      isRequestingCameraPermission = true;
      permissionsChecker.cancelAuthentication(this);
    } else {
      showError(th);
    }
  }

  @Override
  public void onCameraCancelled() {
    onBackPressed();
  }

  /**
   * Back never finishes this activity directly; it always goes through onTransactionCancelled.
   */
  @Override
  public void onBackPressed() {
    onTransactionCancelled();
  }

  @Override
  public void onCameraPermissionGranted() {
    resumeCamera();
  }

  /**
   * Both dismissal callbacks reset activation data and resume capture through the presenter.
   */
  @Override
  public void onPopupDismissed() {
    presenter.resetAndResume();
  }

  @Override
  public void onActivationDismissed() {
    presenter.resetAndResume();
  }

  /**
   * Whatever the request code, the camera resumes only if the gate reports availability; otherwise
   * the screen is left as if back were pressed.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    isRequestingCameraPermission = false;
    if (permissionsChecker.isAvailable(this)) {
      resumeCamera();
    } else {
      onBackPressed();
    }
  }
}
