/*
 * Backs the login screen. Length checks on each field move focus as the user types, and
 * submitLogin runs the online activation only when a network connection is present. The activation
 * is one RxJava chain: it reads the stored device code, sends the credentials, decodes and signs
 * the returned message, sends the signed request and then prepares local state. The work runs on
 * the io scheduler and results arrive on the main thread. Failures either mark the inputs as wrong
 * or reset the activation and show an error, held back while the screen is paused.
 */
package com.db.pbc.phototan.db.activation.ui.login;

import com.db.pbc.phototan.db.mvp.BasePresenter;
import com.db.pbc.phototan.db.provider.activation.CodeGeneratorProvider;
import com.db.pbc.phototan.db.provider.activation.DigipassSessionProvider;
import com.db.pbc.phototan.db.provider.activation.ServiceClientProvider.ServiceClient;
import com.db.pbc.phototan.db.provider.activation.SupportCheckerProvider;
import com.db.pbc.phototan.db.factory.session.SessionFactory;
import com.db.pbc.phototan.db.provider.security.pin.OptionalFlagStoreProvider;
import com.db.pbc.phototan.db.error.InternalErrorInfo;
import com.db.pbc.phototan.db.error.login.ActivationSecondCodeErrorInfo;
import com.db.pbc.phototan.db.error.login.LoginErrorInfo;
import com.db.pbc.phototan.db.error.login.LoginTechnicalErrorInfo;
import com.db.pbc.phototan.db.error.login.UnhandledLoginException;
import com.db.pbc.phototan.db.message.ActivationMessage;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;
import com.db.pbc.phototan.db.activation.ActivationStorageManager;
import com.db.pbc.phototan.db.push.PushPreferences;
import com.db.pbc.phototan.db.feature.pin.storage.PinStorage;
import com.db.pbc.phototan.db.utils.PinLogoutTimer;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import scheduler.android.AndroidSchedulers;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import timber.log.Timber;

/**
 * Entry user credentials validation presenter.
 */
public class LoginPresenter extends BasePresenter<LoginErrorView> implements LoginView {

  /**
   * Exact lengths that trigger the next step. With BRANCH_LENGTH 3, typing the third branch digit
   * calls focusNextField, but a fourth digit or a pasted longer value does not.
   */
  private static final int BRANCH_LENGTH = 3;
  private static final int ACCOUNT_LENGTH = 7;
  private static final int SUBACCOUNT_LENGTH = 2;
  private static final int ONLINE_PIN_LENGTH = 5;

  private final PushPreferences pushStorage;
  private final ServiceClient activationService;
  private final NetworkConnectionChecker networkConnectionChecker;
  private boolean isResumed;
  /**
   * Holds at most one error raised while paused; a later one replaces it, and onResume shows and
   * clears it.
   */
  private Throwable errorToShow;

  public LoginPresenter(LoginErrorView view, NetworkConnectionChecker networkConnectionChecker,
                        ServiceClient activationService, PushPreferences pushStorage) {
    super(view);
    this.networkConnectionChecker = networkConnectionChecker;
    this.activationService = activationService;
    this.pushStorage = pushStorage;
  }

  @Override
  public void validateBranch(String partialBranchNumber) {
    if (partialBranchNumber.length() == BRANCH_LENGTH) {
      view.focusNextField();
    }
  }

  @Override
  public void validateAccount(String partialAccountNumber) {
    if (partialAccountNumber.length() == ACCOUNT_LENGTH) {
      view.focusNextField();
    }
  }

  @Override
  public void validateSubaccount(String partialSubaccountNumber) {
    if (partialSubaccountNumber.length() == SUBACCOUNT_LENGTH) {
      view.focusNextField();
    }
  }

  @Override
  public void validateOnlinePin(String partialOnlinePin) {
    // The last field hides the keyboard instead of moving focus.
    if (partialOnlinePin.length() == ONLINE_PIN_LENGTH) {
      view.hideKeyboard();
    }
  }

  @Override
  public void navigateBack() {
    view.navigateBack();
  }

  @Override
  public void submitLogin(String branchNumber, String accountNumber, String subAccountNumber,
                          String onlinePin) {
    if (networkConnectionChecker.isConnected()) {
      // No length check here: branch "123", account "4567890" and subaccount "01" join to
      // "123456789001".
      String fullAccountNumber = branchNumber + accountNumber + subAccountNumber;
      startActivation(fullAccountNumber, onlinePin);
    } else {
      // Nothing is subscribed offline, so no loading popup appears.
      view.showNoInternetError();
    }
  }

  private void startActivation(String accountNumber, String onlinePin) {
    // subscribeOn puts every upstream step, including the device-code read and the signing, on the
    // io scheduler. doOnSubscribe sits below it, so it shows loading on the thread that calls
    // subscribe, before any work starts. Success and errors are delivered on the main thread.
    Disposable activation = Single.fromCallable(
        () -> ActivationStorageManager.getInstance().getDeviceCode())
        .flatMap(deviceCode -> requestActivation(accountNumber, onlinePin, deviceCode))
        .flatMap(encodedMessage -> fetchSignedMessage(encodedMessage))
        .flatMapCompletable(activationService::createRequest)
        .andThen(checkPreconditions())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(this::onActivationStarted)
        .subscribe(view::showValidationSuccess, this::onActivationError);
    // Tracked in the disposables collection inherited from BasePresenter.
    disposables.add(activation);
  }

  private Single<String> fetchSignedMessage(String encodedMessage) {
    // Decoding and signing run in sequence on the same thread; a message of the wrong type stops
    // the chain with ActivationSecondCodeErrorInfo before the PIN is read.
    return Single.fromCallable(() -> decodeActivationMessage(encodedMessage))
        .map(message -> signActivationMessage(message));
  }

  private void onActivationStarted(Disposable disposable) throws Throwable {
    view.showLoading();
  }

  private SingleSource<String> requestActivation(String accountNumber, String onlinePin, String deviceCode)
      throws Throwable {
    return activationService.post(accountNumber, onlinePin, deviceCode);
  }

  /**
   * Calls actions that must be done before the activation can be started.
   */
  private Completable checkPreconditions() {
    // Used with andThen, so this runs only after createRequest completes, and a failure here still
    // reaches onActivationError.
    return Completable.fromAction(this::prepareActivation);
  }

  /**
   * Prepares the application for activation.
   */
  private void prepareActivation() throws Throwable {
    if (!SupportCheckerProvider.create().isSupported()) {
      throw new InternalErrorInfo();
    }
    // These side effects happen only when the support check passes, and only after the signed
    // request has been sent.
    PinLogoutTimer.getInstance().grantAuthorisation();
    pushStorage.setPushRegistered(false);
  }

  private ActivationMessage decodeActivationMessage(String encodedMessage) throws Exception {
    return parseActivationMessage(encodedMessage);
  }

  private String signActivationMessage(ActivationMessage message)
      throws DPAPPSFrameworkException {
    PinStorage pinStorage = new PinStorage();
    // The stored PIN is written to the optional flag store and is also used with the message
    // payload to generate the signed result.
    String userPin = pinStorage.getStoredPin();
    OptionalFlagStoreProvider.create().setValue(userPin);
    String payLoad = message.getMessage();
    return CodeGeneratorProvider.create().generate(payLoad, userPin);
  }

  private ActivationMessage parseActivationMessage(String encodedMessage) {
    ActivationMessage activationMessage = SessionFactory.create().openSession(encodedMessage);
    // If the parsed message is not the correct type throw an exception.
    if (activationMessage.getMessageType()
        != ActivationMessage.MessageType.InstanceActivationMessageType) {
      throw new ActivationSecondCodeErrorInfo();
    }
    return activationMessage;
  }

  /**
   * Shows an error that was postponed while the screen was paused.
   */
  @Override
  public void onResume() {
    super.onResume();
    isResumed = true;
    if (errorToShow != null) {
      view.showTechnicalError(errorToShow);
      errorToShow = null;
    }
  }

  @Override
  public void onPause() {
    // Cleared before super, so errors raised from here on are kept in errorToShow.
    isResumed = false;
    super.onPause();
  }

  /**
   * Prepare screen layout for user interaction.
   */
  @Override
  public void start() {
    view.requestBranchFocus();
  }

  private void onActivationError(Throwable throwable) {
    Timber.e(throwable, "Error while activating online");
    // Loading is hidden first on every error path.
    view.hideLoading();
    if (throwable instanceof UnhandledLoginException) {
      // Skips resetActivation; the fields are only marked as wrong and can be submitted again.
      view.showInputErrors();
    } else {
      boolean isLoginErrorInfo = throwable instanceof LoginErrorInfo;
      resetActivation();
      // LoginErrorInfo instances are passed on unchanged. Anything else, such as an IOException
      // from the request, is replaced by a new LoginTechnicalErrorInfo, so only the log above
      // keeps the original.
      showError(!isLoginErrorInfo? new LoginTechnicalErrorInfo() : throwable);
    }
  }
  /**
   * Clears activation related stores and DPAPPS related data.
   */
  private void resetActivation() {
    try {
      DigipassSessionProvider.create().close();
      // This shares the try with close, so if close throws, the storage is not cleared and the
      // exception is only logged.
      ActivationStorageManager.getInstance().clear();
    } catch (DPAPPSFrameworkException e) {
      Timber.e(e, "Error while resetting activation");
    }
  }

  private void showError(Throwable throwable) {
    // Shows the error at once when resumed; otherwise keeps it for onResume.
    if (isResumed) {
      view.showTechnicalError(throwable);
    } else {
      errorToShow = throwable;
    }
  }
}
