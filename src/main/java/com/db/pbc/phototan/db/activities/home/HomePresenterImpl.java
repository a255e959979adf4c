/*
 * Drives the home screen on top of the PIN presenter. On first creation it registers for push if
 * that has not been done, may offer the rate popup after an approved transaction, and checks the
 * app version. The version result, or its failure, leads to checkAndStartLogin. On resume, with no
 * login pending and an idle state, it runs the data privacy check, which either shows the consent
 * dialog or loads pending approvals and opens the first one for review. Async calls run off the
 * main thread, deliver on it, and are kept in disposables so logout can clear them.
 */
package com.db.pbc.phototan.db.activities.home;

import com.db.pbc.phototan.db.auth.settings.BiometricAuthHelper;
import com.db.pbc.phototan.db.auth.settings.PinPresenter;
import com.db.pbc.phototan.db.auth.settings.base.PinStep;
import com.db.pbc.phototan.db.message.Transaction;
import com.db.pbc.phototan.db.factory.challenge.ChallengeServiceFactory;
import com.db.pbc.phototan.db.provider.security.pin.OptionalFlagStoreProvider;
import com.db.pbc.phototan.db.factory.approval.RestApiFactory;
import com.db.pbc.phototan.db.privacy.PrivacyConsentStore;
import com.db.pbc.phototan.db.core.components.ComponentFactory;
import com.db.pbc.phototan.db.push.PushPreferences;
import com.db.pbc.phototan.db.ratepopup.RatePopupCounter;
import com.db.pbc.phototan.db.utils.AnalyticsEvents;
import com.db.pbc.phototan.db.utils.AppVersionChecker;
import com.db.pbc.phototan.db.utils.ExceptionReporter;
import com.db.pbc.phototan.db.utils.NotificationCanceller;
import com.db.pbc.phototan.db.utils.PinLogoutTimer;
import com.db.pbc.phototan.db.utils.UiUtils;

import auth.token.TokenException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import scheduler.android.AndroidSchedulers;
import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import timber.log.Timber;

class HomePresenterImpl extends PinPresenter<HomeView> implements HomePresenter {

  /**
   * Supplies the notification id that push registration sends to the challenge service.
   */
  private final Single<String> notificationIdObservable;
  /**
   * Holds whether push registration has succeeded; it is checked before registering.
   */
  private final PushPreferences pushStorage;
  /**
   * Records whether the data privacy dialog has been shown.
   */
  private final PrivacyConsentStore dataPrivacyStorage;
  private final RatePopupCounter ratePopupCounterStorage;
  private final NotificationCanceller notificationHelper;
  private final ChallengeServiceFactory.ChallengeService pushNotificationService;
  private final RestApiFactory.RestApi transactionService;
  private final AppVersionChecker appVersionChecker;

  HomePresenterImpl(
      HomeView view,
      ChallengeServiceFactory.ChallengeService pushNotificationService,
      RestApiFactory.RestApi transactionService,
      Single<String> notificationIdObservable,
      AppVersionChecker appVersionChecker,
      BiometricAuthHelper fingerprintHelper,
      PinLogoutTimer pinLogoutTimer,
      NotificationCanceller notificationHelper,
      ComponentFactory componentFactory
  ) {
    super(view, pinLogoutTimer, fingerprintHelper);
    this.pushNotificationService = pushNotificationService;
    this.transactionService = transactionService;
    this.notificationIdObservable = notificationIdObservable;
    this.appVersionChecker = appVersionChecker;
    this.notificationHelper = notificationHelper;

    // The three stores come from the component factory rather than from the caller.
    dataPrivacyStorage = componentFactory.createPrivacyConsentStore();
    pushStorage = componentFactory.createPushPreferences();
    ratePopupCounterStorage = componentFactory.createRatePopupCounter();
  }

  @Override protected boolean isPinlessMode() {
    return true;
  }

  /**
   * Push registration and the version check start asynchronously. The rate popup is shown
   * synchronously, and only when the previous screen reported an approved transaction.
   */
  @Override public void onViewCreated(boolean transactionApproved) {
    registerPush(notificationIdObservable);
    if (transactionApproved) {
      maybeShowRatePopup();
    }
    checkAppVersion();
  }

  @Override public void onResumed() {
    super.onResumed();
    // The privacy check and the transaction load run only when no login is required and the PIN
    // state is IDLE.
    if (!fingerprintHelper.isLoginRequired() && state == PinStep.IDLE) {
      checkDataPrivacy();
    }
  }

  /**
   * The PIN setup hook is replaced by the data privacy check.
   */
  @Override protected void startPinSetup() {
    checkDataPrivacy();
  }

  private void checkAppVersion() {
    // The check runs on the io scheduler and is handled on the main thread; a failure goes to
    // onVersionCheckError instead of being thrown.
    Disposable disposable = appVersionChecker.checkOutdated()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onVersionChecked, this::onVersionCheckError);

    disposables.add(disposable);
  }

  /**
   * When outdated, login starts and the update dialog appears, but the waiting state is left
   * unchanged. When current, finishVersionCheck resets that state first.
   */
  private void onVersionChecked(Boolean isOutdated) throws Throwable {
    if (isOutdated) {
      checkAndStartLogin();

      AnalyticsEvents.logEvent("VersionCheckForcedUpdateNotification");
      view.showUpdateAppDialog();
    } else {
      finishVersionCheck();
    }
  }

  /**
   * A failed check is handled like a current version, so an error here does not stop
   * checkAndStartLogin.
   */
  private void onVersionCheckError(Throwable throwable) throws Throwable {
    Timber.e(throwable, "Error while checking app version");
    finishVersionCheck();
  }

  private void finishVersionCheck() {
    // The reset runs before checkAndStartLogin so that call sees the updated state.
    resetWaitingState();

    checkAndStartLogin();
  }

  private void resetWaitingState() {
    // Only WAITING_FOR_INTERACTION becomes IDLE; any other step is kept.
    if (state == PinStep.WAITING_FOR_INTERACTION) {
      state = PinStep.IDLE;
    }
  }

  @Override public void onPendingApprovalsFetchClicked() {
    AnalyticsEvents.logEvent("PushApprovalFetchButton");
    view.openPendingTransactions();
  }

  @Override public void onSettingsClicked() {
    view.openSettings();
  }

  private void registerPush(Single<String> notificationIdObservable) {
    // Skipped once registration has succeeded. Otherwise the id from the Single goes to
    // requestChallenge. Success stores the flag, while an error leaves it false, so the next first
    // creation tries again.
    if (!pushStorage.isPushRegistered()) {
      final Disposable disposable = notificationIdObservable
          .flatMapCompletable(pushNotificationService::requestChallenge)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(this::registerPushNotifications, this::handlePushRegistrationError);
      disposables.add(disposable);
    }
  }

  private void maybeShowRatePopup() {
    // The counter store decides; when it returns false, nothing is shown.
    if (ratePopupCounterStorage.shouldShowRatePopup()) {
      view.showRateAppDialog();
    }
  }

  private void checkDataPrivacy() {
    // On the first pass the dialog is shown and marked at once, before the user answers, so later
    // passes skip it and load pending transactions directly. Until then, loading waits for the
    // dialog's callbacks.
    if (dataPrivacyStorage.isDataPrivacyShown()) {
      loadPendingTransactions();
    } else {
      view.showDataPrivacyDialog();
      dataPrivacyStorage.markDataPrivacyShown();
    }
  }

  @Override public void onDataPrivacyClicked() {
    AnalyticsEvents.logEvent("DataPrivacyButton");
    view.openDataPrivacy();
  }

  @Override public void onLogoutClicked() {
    // Starts as true; the logout is skipped only when the flag store successfully returns false.
    boolean isActivated = true;
    final OptionalFlagStoreProvider.OptionalFlagStore optionalFlagStore = OptionalFlagStoreProvider.create();
    try {
      isActivated = optionalFlagStore.getOptionalValue();
    } catch (DPAPPSFrameworkException e) {
      ExceptionReporter.reportException(e);
      Timber.e(e, "error on logout: %s", e.getErrorCode());
    }

    // A failing framework call still leads to the local logout below.
    if (isActivated) {
      // Clearing disposables before the PIN screen appears disposes pending subscriptions, so they
      // do not call back into the view.
      disposables.clear();
      fingerprintHelper.revokeAuthorisation();
      showCheckPinScreen();
      startFingerprintVerification();
    }
  }

  @Override public void onHelpWithActivationsClicked() {
    AnalyticsEvents.logEvent("HelpWithActivations");
    view.openHelp();
  }

  @Override public void onPlayStoreClicked() {
    view.openPlayStore();
  }

  @Override public void onDataPrivacyPopupRead() {
    AnalyticsEvents.logEvent("DataPrivacyPopupRead");
    view.openDataPrivacy();
  }

  private void registerPushNotifications() throws Throwable {
    AnalyticsEvents.logEvent("PushActivations");
    // Storing the flag makes registerPush skip registration from now on.
    pushStorage.setPushRegistered(true);
  }

  private void handlePushRegistrationError(Throwable throwable) throws Throwable {
    // Only these two exception types are sent to the reporter; every failure is logged and hides
    // the loader.
    if (throwable instanceof TokenException || throwable instanceof DPAPPSFrameworkException) {
      ExceptionReporter.reportException(throwable);
    }
    Timber.e(throwable, "error on notification registration");
    AnalyticsEvents.logEvent("PushActivationsError");
    view.hideLoader();
  }

  @Override public void onBiometricsCancelled() {
    super.onBiometricsCancelled();
    AnalyticsEvents.logEvent("PinSetBiometricNotActivated");
  }

  private void loadPendingTransactions() {
    // getPendingApprovals emits collections. flatMap with fromIterable flattens them, and toList
    // gathers every item into one list; for example, emissions [a, b] and [c] give [a, b, c].
    // Flattening runs on the computation scheduler, and the result arrives on the main thread.
    final Disposable disposable = transactionService.getPendingApprovals()
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.computation())
        .flatMap(Observable::fromIterable)
        .toList()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::showTransactionReview, this::onTransactionsError);

    disposables.add(disposable);
  }

  private void showTransactionReview(List<Transaction> transactions) {
    // Three transactions open the first with hasSingleTransaction false, and one opens it with
    // true. With nothing pending, cancelAll2 is called on the notification canceller instead.
    if (!transactions.isEmpty()) {
      boolean hasSingleTransaction = transactions.size() == 1;
      view.openTransactionReview(transactions.get(0), hasSingleTransaction);
    } else {
      notificationHelper.cancelAll2();
    }
  }

  private void onTransactionsError(Throwable throwable) {
    Timber.e(throwable, "Error loading transactions");
    // Only an unauthorized error is acted on, by treating it as an incorrect login PIN; other
    // failures are just logged.
    if (UiUtils.isUnauthorizedError(throwable)) {
      onLoginPinIncorrect();
    }
  }

  @Override public void onImprintClicked() {
    AnalyticsEvents.logEvent("ImprintButton");
    view.openImprint();
  }

  /**
   * Opens the store without finishing the version check, unlike the ignore path.
   */
  @Override public void onRatePopupRedirected() {
    AnalyticsEvents.logEvent("RatePopupRedirectedToStore");
    view.openPlayStore();
  }

  /**
   * Dismissing the rate popup continues the login flow through finishVersionCheck.
   */
  @Override public void onRatePopupIgnored() {
    AnalyticsEvents.logEvent("RatePopupIgnore");
    finishVersionCheck();
  }

  /**
   * Skipping the privacy text still loads pending approvals, the same step checkDataPrivacy takes
   * once the dialog has been shown.
   */
  @Override public void onDataPrivacyPopupIgnored() {
    AnalyticsEvents.logEvent("DataPrivacyPopupIgnore");
    loadPendingTransactions();
  }

  @Override public void onScanClicked() {
    view.openScan();
  }
}
