/*
 * Turns a scanned code into an action. The code is opened as a session on an IO thread, and the
 * resulting message type picks the branch. License activation registers the device and prompts to
 * start activation; a transaction message builds an approval payload for the view; deactivation
 * asks for confirmation and then removes the device; the remaining types show an internal error.
 * Each background job is added to the shared disposables, and where a loader is used it is shown
 * on subscribe and hidden when the job ends.
 */
package com.db.pbc.phototan.db.activities.scan;

import com.db.pbc.phototan.db.error.InternalErrorInfo;
import com.db.pbc.phototan.db.error.login.LoginTooManyDevicesSettingsErrorInfo;
import com.db.pbc.phototan.db.provider.activation.DigipassSessionProvider;
import com.db.pbc.phototan.db.provider.activation.ResponseCalculatorProvider;
import com.db.pbc.phototan.db.factory.approval.ApprovalApiFactory;
import com.db.pbc.phototan.db.provider.device.DeviceRepositoryProvider;
import com.db.pbc.phototan.db.provider.device.DigipassStoreProvider;
import com.db.pbc.phototan.db.factory.session.SessionFactory;
import com.db.pbc.phototan.db.message.ActivationMessage;
import com.db.pbc.phototan.db.model.approval.ApprovalPayload;
import com.db.pbc.phototan.db.mvp.BasePresenter;
import com.db.pbc.phototan.db.activation.ActivationStorageManager;
import com.db.pbc.phototan.db.utils.AnalyticsEvents;
import com.db.pbc.phototan.db.utils.ExceptionReporter;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import scheduler.android.AndroidSchedulers;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import timber.log.Timber;

class ScanPresenterImpl extends BasePresenter<ScanView> implements ScanPresenter {

  ScanPresenterImpl(ScanView view) {
    super(view);
  }

  @Override
  public void start() {
    view.showCameraFragment();
  }

  /**
   * Resets activation state, then tells the view to resume capture through
   * onCameraPermissionGranted.
   */
  @Override
  public void resetAndResume() {
    resetActivationData();
    view.onCameraPermissionGranted();
  }

  @Override
  public void resetActivation() {
    resetActivationData();
  }

  /**
   * The session is closed before storage is cleared; if close throws, the clear is skipped and
   * only the error code is logged.
   */
  private void resetActivationData() {
    try {
      DigipassSessionProvider.create().close();
      ActivationStorageManager.getInstance().clear();
    } catch (DPAPPSFrameworkException e) {
      Timber.e(e, "Error while reset activation: %s", e.getErrorCode());
    }
  }

  @Override
  public void startActivation() {
    view.openNewActivation();
  }

  /**
   * The session is opened off the main thread; any failure ends in onScanError with a generic
   * internal error. The loader is hidden on success, error or disposal.
   */
  @Override
  public void onCodeScanned(final String code) {
    Disposable disposable = Single
        .fromCallable(() -> SessionFactory.create().openSession(code))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(this::onScanStarted)
        .doFinally(view::hideLoader)
        .subscribe(this::onActivationMessage, this::onScanError);
    disposables.add(disposable);
  }

  private void onActivationMessage(final ActivationMessage activationMessage) {
    switch (activationMessage.getMessageType()) {
      case LicenseActivationMessageType:
        onLicenseActivation(activationMessage);
        break;
      case TransactionMessageType:
        onTransactionMessage(activationMessage);
        break;
      case OtherMessageType:
      case XmlDataFieldsMessageType:
      case InstanceActivationMessageType:
        view.showError(new InternalErrorInfo());
        break;
      case DeactivationMessageType:
        AnalyticsEvents.logEvent("PhototanScan");
        // Example: serial "AB123" with sequence number 4 gives "AB123-4". That string is shown in
        // the dialog and is also the value passed to removeDevice.
        String serial = String.format("%s-%s", activationMessage.getSerialNumber(),
            activationMessage.getDeactivationSequenceNumber());
        view.showDeactivateConfirm(serial, () -> onDeactivateConfirmed(serial));
        break;
    }
  }

  private void onDeactivateConfirmed(String serial) {
    deactivateDevice(serial);
  }

  /**
   * Device removal runs on IO; success calls view.onDeactivated, while a failure is reported and
   * logged but the view shows no error.
   */
  private void deactivateDevice(String serial) {
    Disposable disposable = Completable
        .fromAction(() -> DigipassStoreProvider.create().removeDevice(serial))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(this::onDeactivationStarted)
        .doFinally(view::hideLoader)
        .subscribe(view::onDeactivated, throwable -> {
          ExceptionReporter.reportException(throwable);
          Timber.e(throwable, "Deactivation failed");
        });
    disposables.add(disposable);
  }

  private void onDeactivationStarted(Disposable ignored) throws Throwable {
    view.showLoader();
  }

  /**
   * No loader is shown for this branch; a failure thrown inside activateLicense reaches
   * onActivationError on the main thread.
   */
  private void onLicenseActivation(ActivationMessage activationMessage) {
    Disposable disposable = Completable
        .fromAction(() -> activateLicense(activationMessage))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onActivationReady, this::onActivationError);
    disposables.add(disposable);
  }

  private void onScanStarted(final Disposable ignored) throws Throwable {
    view.showLoader();
  }

  private void onTransactionLoadStarted(final Disposable ignored) throws Throwable {
    view.showLoader();
  }

  /**
   * The scan event is logged only once a payload exists, so failed payload builds are not counted.
   */
  private void onTransactionReceived(final ApprovalPayload payload) throws Throwable {
    AnalyticsEvents.logEvent("PhototanScan");
    view.showTransaction(payload);
  }

  private void onTransactionError(final Throwable ignored) throws Throwable {
    view.showError(new InternalErrorInfo());
  }

  private void onScanError(final Throwable ignored) throws Throwable {
    view.showError(new InternalErrorInfo());
  }

  private void onActivationReady() {
    AnalyticsEvents.logEvent("PhototanScan");
    AnalyticsEvents.logEvent("ActivatePhototanScanTan");
    view.showStartActivationDialog();
  }

  /**
   * A too-many-devices error gets the dialog form; anything else, such as a session or
   * response-calculation failure, gets the full error fragment.
   */
  private void onActivationError(Throwable throwable) {
    if (throwable instanceof LoginTooManyDevicesSettingsErrorInfo) {
      view.showMaxAccountsError(throwable);
    } else {
      view.showError(throwable);
    }
  }

  private void activateLicense(final ActivationMessage activationMessage) throws Exception {
    registerLicense(activationMessage);
  }

  /**
   * The device count is checked before the session opens, so with 8 or more stored devices nothing
   * is opened or stored. Otherwise the session is opened, a response is computed from the message
   * text and saved as the device code.
   */
  private void registerLicense(final ActivationMessage activationMessage) throws Exception {
    int activDevices = DeviceRepositoryProvider.create().getDevices().size();
    if (activDevices >= 8) {
      throw new LoginTooManyDevicesSettingsErrorInfo();
    }
    DigipassSessionProvider.DigipassSession digipassSession = DigipassSessionProvider.create();
    digipassSession.open();
    ResponseCalculatorProvider.ResponseCalculator responseCalculator = ResponseCalculatorProvider.create();
    String responseCalculated = responseCalculator.calculate(activationMessage.getMessage());
    ActivationStorageManager.getInstance().setDeviceCode(responseCalculated);
  }

  /**
   * Follows the same pattern as onCodeScanned: the payload is built on IO, and any failure shows a
   * generic internal error.
   */
  private void onTransactionMessage(final ActivationMessage activationMessage) {
    Disposable disposable = Single
        .fromCallable(() -> ApprovalApiFactory.create().generateDefault(activationMessage))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(this::onTransactionLoadStarted)
        .doFinally(view::hideLoader)
        .subscribe(this::onTransactionReceived, this::onTransactionError);
    disposables.add(disposable);
  }
}
