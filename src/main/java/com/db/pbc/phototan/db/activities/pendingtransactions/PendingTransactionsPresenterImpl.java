/*
 * Gates the pending-approvals load behind the inherited login flow, which runs in pinless mode.
 * When startPinSetup runs, it checks connectivity, then push registration, and only then fetches
 * pending approvals off the main thread, handing the first one to the view for review or reporting
 * an empty list. Load failures are sorted by kind into view errors, and an unauthorized response
 * is fed back into the login flow. The isContentShown flag makes a later resume that requires
 * login send the user home instead of reloading.
 */
package com.db.pbc.phototan.db.activities.pendingtransactions;

import com.db.pbc.phototan.db.auth.settings.BiometricAuthHelper;
import com.db.pbc.phototan.db.auth.settings.PinPresenter;
import com.db.pbc.phototan.db.auth.settings.base.PinStep;
import com.db.pbc.phototan.db.factory.approval.RestApiFactory;
import com.db.pbc.phototan.db.message.Transaction;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;
import com.db.pbc.phototan.db.push.PushPreferences;
import com.db.pbc.phototan.db.utils.PinLogoutTimer;
import com.db.pbc.phototan.db.utils.UiUtils;

import java.util.List;

import auth.fingerprint.FingerprintException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import scheduler.android.AndroidSchedulers;
import timber.log.Timber;

public class PendingTransactionsPresenterImpl extends PinPresenter<PendingTransactionsView> implements
    PendingTransactionsPresenter {

  private final PushPreferences pushStorage;
  private final RestApiFactory.RestApi transactionService;
  /**
   * Set to true on the first startPinSetup and never reset here; onResumed reads it to choose
   * between leaving for home and restarting from idle.
   */
  private boolean isContentShown = false;

  PendingTransactionsPresenterImpl(PendingTransactionsView view,
      PinLogoutTimer pinLogoutTimer,
      BiometricAuthHelper biometricAuthHelper,
      RestApiFactory.RestApi transactionService,
      NetworkConnectionChecker networkChecker,
      PushPreferences pushStorage) {
    super(view, pinLogoutTimer, biometricAuthHelper);
    this.transactionService = transactionService;
    // The connectivity checker is kept in the inherited pinVerifier field, and startPinSetup calls
    // isConnected on it.
    this.pinVerifier = networkChecker;
    this.pushStorage = pushStorage;
  }

  /**
   * Checks run in a fixed order: offline, then unregistered, then load. An offline device
   * therefore never reaches the push-registration check.
   */
  @Override
  protected void startPinSetup() {
    isContentShown = true;
    if (!pinVerifier.isConnected()) {
      view.showNoInternetDialog();
    } else if (!pushStorage.isPushRegistered()) {
      view.showUnregisteredError();
    } else {
      loadTransactions();
    }
  }

  /**
   * Returns true on every call, reporting pinless mode to the base presenter.
   */
  @Override
  protected boolean isPinlessMode() {
    return true;
  }

  @Override
  public void onViewCreated() {
    checkAndStartLogin();
  }

  /**
   * Worked cases: login required in IDLE with content already shown clears pending work and opens
   * home. Login required in IDLE before any content resets to idle and refreshes. No login
   * required but IDLE runs the checks directly. In any other state, the biometric prompt is
   * restarted only if biometrics are in use.
   */
  @Override
  public void onResumed() {
    boolean isFingerprintReady =
        fingerprintHelper.isLoginRequired() && state == PinStep.IDLE;
    if (isFingerprintReady) {
      if (isContentShown) {
        // Clearing first drops any in-flight load, so its callbacks cannot reach the view after
        // navigation.
        disposables.clear();
        view.openHomeScreen();
      } else {
        resetToIdleAndRefresh();
      }
    } else if (state == PinStep.IDLE) {
      startPinSetup();
    } else if (shouldUseBiometrics()) {
      reinitFingerprint();
    }
  }

  @Override
  public void onPaused() {
  }

  /**
   * Destruction runs the base class's onPaused logic, while this class's own onPaused override
   * does nothing on an ordinary pause.
   */
  @Override
  public void onViewDestroyed() {
    super.onPaused();
  }

  /**
   * Only the first transaction is shown; isLast is true just for a list of exactly one, so size 3
   * gives false.
   */
  private void onTransactionsLoaded(List<Transaction> transactions) {
    if (transactions.isEmpty()) {
      view.showNoTransactions();
    } else  {
      boolean isLast = transactions.size() == 1;
      view.showTransactionReview(transactions.get(0), isLast);
    }
  }

  /**
   * The service emits iterables; flatMap with fromIterable flattens them and toList gathers all
   * items into one list. Several emissions therefore arrive as a single combined list on the main
   * thread.
   */
  private void loadTransactions() {
    Disposable disposable = transactionService.getPendingApprovals()
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.computation())
        .flatMap(Observable::fromIterable)
        .toList()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onTransactionsLoaded, this::onLoadError);

    // Tracked so that disposables.clear in onResumed can cancel the request.
    disposables.add(disposable);
  }

  /**
   * Checked in order: server error, not found, unauthorized, then fallback. A not-found response
   * shows the server-error text through showNetworkError, and unauthorized is handled as a failed
   * login.
   */
  private void onLoadError(Throwable throwable) {
    Timber.e(throwable, "Error loading transactions");
    if (UiUtils.isServerError(throwable)) {
      view.showServerError();
    } else if (UiUtils.isNotFoundError(throwable)) {
      view.showNetworkError();
    } else if(UiUtils.isUnauthorizedError(throwable)) {
      onLoginPinIncorrect();
    } else {
      view.showGenericError(throwable.getMessage());
    }
  }

  /**
   * A FingerprintException is only logged with its error code; the view is not told.
   */
  private void reinitFingerprint() {
    try {
      biometricAuth.authenticate(this);
    } catch (FingerprintException fe) {
      Timber.e(fe, "Unable to reinitialize fingerprint: %s", fe.getErrorCode());
    }
  }
}
