package com.db.pbc.phototan.db.activities.pendingtransactions;

import com.db.pbc.phototan.db.auth.settings.BiometricAuthHelper;
import com.db.pbc.phototan.db.base.auth.PinPresenter;
import com.db.pbc.phototan.db.auth.settings.base.PinStep;
import com.db.pbc.phototan.db.factory.approval.RestApiFactory;
import com.db.pbc.phototan.db.message.Transaction;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;
import com.db.pbc.phototan.db.push.PushPreferences;
import com.db.pbc.phototan.db.utils.PinLogoutTimer;
import com.db.pbc.phototan.db.utils.UiUtils;

import java.util.List;

import k.a.a_2;

/**
 * Runs without a PIN, loads pending approvals after the login check and routes the result to the
 * view.
 */
public class PendingTransactionsPresenterImpl extends PinPresenter<PendingTransactionsView> implements
    PendingTransactionsPresenter {

  private final PushPreferences pushStorage;
  private final RestApiFactory.RestApi transactionService;
  private boolean isContentShown = false;

  PendingTransactionsPresenterImpl(PendingTransactionsView view,
      PinLogoutTimer pinLogoutTimer,
      BiometricAuthHelper biometricAuthHelper,
      RestApiFactory.RestApi transactionService,
      NetworkConnectionChecker networkChecker,
      PushPreferences pushStorage) {
    super(view, pinLogoutTimer, biometricAuthHelper);
    this.transactionService = transactionService;
    this.networkChecker = networkChecker;
    this.pushStorage = pushStorage;
  }

  /**
   * Checks are ordered: offline first, then a missing push registration; only when both pass is
   * the server asked.
   */
  @Override
  protected void loadContent() {
    // Set before the checks, so any later resume that finds the fingerprint ready goes home
    // instead of loading again.
    isContentShown = true;
    if (!networkChecker.isConnected()) {
      view.showNoInternetDialog();
    } else if (!pushStorage.isPushRegistered()) {
      view.showUnregisteredError();
    } else {
      loadTransactions();
    }
  }

  @Override
  protected boolean isPinlessMode() {
    return true;
  }

  @Override
  public void onViewCreated() {
    checkAndStartLogin();
  }

  /**
   * When the fingerprint is ready and idle, content already shown ends the flow: pending work is
   * disposed and home opens so it is not shown twice. Otherwise an idle state reloads, and a
   * non-idle state re-arms biometrics when they are in use.
   */
  @Override
  public void onResumed() {
    boolean isFingerprintReady =
        fingerprintHelper.b() && state == PinStep.IDLE;
    if (isFingerprintReady) {
      if (isContentShown) {
        disposables.d();
        view.openHomeScreen();
      } else {
        resetToIdleAndRefresh();
      }
    } else if (state == PinStep.IDLE) {
      loadContent();
    } else if (shouldUseBiometrics()) {
      reinitFingerprint();
    }
  }

  /**
   * Left empty on purpose; the base pause handling runs from onViewDestroyed instead.
   */
  @Override
  public void onPaused() {
  }

  @Override
  public void onViewDestroyed() {
    super.onPaused();
  }

  /**
   * An empty list shows the info panel; with n items the first is reviewed and isLast is true only
   * when n is 1.
   */
  private void onTransactionsLoaded(List<Transaction> transactions) {
    if (transactions.isEmpty()) {
      view.showNoTransactions();
    } else  {
      boolean isLast = transactions.size() == 1;
      view.showTransactionReview(transactions.get(0), isLast);
    }
  }

  private void loadTransactions() {
    // The subscription is kept in the disposables so it is cancelled together with the rest of the
    // presenter's work.
    e.a.a.c.c_2 disposable = transactionService.getPendingApprovals()
        .B(e.a.a.i.a_2.b())
        .u(e.a.a.i.a_2.a())
        .k(e.a.a.b.g_2::p)
        .H()
        .p(e.a.a.a.b.b_2.b())
        .r(this::onTransactionsLoaded, this::onLoadError);

    disposables.c(disposable);
  }

  /**
   * Server errors take priority over not-found; an unauthorized response is treated like a wrong
   * PIN, and anything else shows the exception message.
   */
  private void onLoadError(Throwable throwable) {
    a_2.d(throwable, "Error loading transactions");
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
   * A failure to re-arm biometrics is only logged, so the screen stays as it is.
   */
  private void reinitFingerprint() {
    try {
      biometricAuth.b(this);
    } catch (d.f.a.a.d.a.c_2 fe) {
      a_2.d(fe, "Unable to reinitialize fingerprint: %s", fe.a());
    }
  }
}
