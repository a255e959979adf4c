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

import e.a.a.b.l;
import e.a.a.c.c_2;
import e.a.a.i.a_2;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

/**
 * Parses scanned codes and dispatches on message type; slow work runs off the main thread and
 * results come back on it.
 */
class ScanPresenterImpl extends BasePresenter<ScanView> implements ScanPresenter {

  ScanPresenterImpl(ScanView view) {
    super(view);
  }

  @Override
  public void start() {
    view.showCameraFragment();
  }

  /**
   * Clears any half-done activation, then restarts the camera through the permission-granted
   * callback.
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
   * Clears both the session and the stored activation; a framework failure is only logged, so a
   * reset never throws to the caller.
   */
  private void resetActivationData() {
    try {
      DigipassSessionProvider.create().close();
      ActivationStorageManager.getInstance().clear();
    } catch (DPAPPSFrameworkException e) {
      k.a.a_2.d(e, "Error while reset activation: %s", e.a());
    }
  }

  @Override
  public void startActivation() {
    view.openNewActivation();
  }

  @Override
  public void onCodeScanned(final String code) {
    // Loading is shown when the subscription starts and hidden when the chain finishes, whichever
    // way it ends.
    c_2 disposable = l
        .l(() -> SessionFactory.create().parse(code))
        .t(a_2.b())
        .p(e.a.a.a.b.b_2.b())
        .e(this::onScanStarted)
        .d(view::hideLoading)
        .r(this::onActivationMessage, this::onScanError);
    disposables.c(disposable);
  }

  private void onActivationMessage(final ActivationMessage activationMessage) {
    switch (activationMessage.getMessageType()) {
      case LicenseActivationMessageType:
        onLicenseActivation(activationMessage);
        break;
      case TransactionMessageType:
        onTransactionMessage(activationMessage);
        break;
      // These message types cannot be handled from a scan, so they show a generic internal error.
      case OtherMessageType:
      case XmlDataFieldsMessageType:
      case InstanceActivationMessageType:
        view.showError(new InternalErrorInfo());
        break;
      case DeactivationMessageType:
        AnalyticsEvents.logEvent("PhototanScan");
        // Builds the label as serial and sequence joined by a dash, such as 12345-6.
        String serial = String.format("%s-%s", activationMessage.getSerialNumber(),
            activationMessage.getSequenceNumber());
        view.showDeactivateConfirm(serial, () -> onDeactivateConfirmed(serial));
        break;
    }
  }

  private void onDeactivateConfirmed(String serial) {
    deactivateDevice(serial);
  }

  /**
   * A failure is reported and logged only; the loading indicator still hides and no error screen
   * is shown.
   */
  private void deactivateDevice(String serial) {
    c_2 disposable = e.a.a.b.b_2
        .j(() -> DigipassStoreProvider.create().deactivate(serial))
        .r(a_2.b())
        .l(e.a.a.a.b.b_2.b())
        .h(this::onDeactivationStarted)
        .d(view::hideLoading)
        .p(view::onDeactivated, throwable -> {
          ExceptionReporter.reportException(throwable);
          k.a.a_2.d(throwable, "Deactivation failed");
        });
    disposables.c(disposable);
  }

  private void onDeactivationStarted(c_2 ignored) throws Throwable {
    view.showLoading();
  }

  private void onLicenseActivation(ActivationMessage activationMessage) {
    c_2 disposable = e.a.a.b.b_2
        .j(() -> activateLicense(activationMessage))
        .r(a_2.b())
        .l(e.a.a.a.b.b_2.b())
        .p(this::onActivationReady, this::onActivationError);
    disposables.c(disposable);
  }

  private void onScanStarted(final c_2 ignored) throws Throwable {
    view.showLoading();
  }

  private void onTransactionLoadStarted(final c_2 ignored) throws Throwable {
    view.showLoading();
  }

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

  private void onActivationError(Throwable throwable) {
    if (throwable instanceof LoginTooManyDevicesSettingsErrorInfo) {
      view.showMaxAccountsError(throwable);
    } else {
      view.showError(throwable);
    }
  }

  /**
   * Runs off the main thread; any exception it throws goes to onActivationError.
   */
  private void activateLicense(final ActivationMessage activationMessage) throws Exception {
    registerLicense(activationMessage);
  }

  private void registerLicense(final ActivationMessage activationMessage) throws Exception {
    int activDevices = DeviceRepositoryProvider.create().getDevices().size();
    // No more than 8 devices: with 8 already active, the activation fails with the
    // too-many-devices error before the session is touched.
    if (activDevices >= 8) {
      throw new LoginTooManyDevicesSettingsErrorInfo();
    }
    DigipassSessionProvider.DigipassSession digipassSession = DigipassSessionProvider.create();
    digipassSession.open();
    ResponseCalculatorProvider.ResponseCalculator responseCalculator = ResponseCalculatorProvider.create();
    // The calculated response is stored as the device code for the activation that follows.
    String responseCalculated = responseCalculator.calculate(activationMessage.getContent());
    ActivationStorageManager.getInstance().setDeviceCode(responseCalculated);
  }

  private void onTransactionMessage(final ActivationMessage activationMessage) {
    c_2 disposable = l
        .l(() -> ApprovalApiFactory.create().fetchTransaction(activationMessage))
        .t(a_2.b())
        .p(e.a.a.a.b.b_2.b())
        .e(this::onTransactionLoadStarted)
        .d(view::hideLoading)
        .r(this::onTransactionReceived, this::onTransactionError);
    disposables.c(disposable);
  }
}
