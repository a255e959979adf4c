/*
 * Runs the app-to-app flow. start() launches an auth flow using the security check and controller
 * stored by initialize. On success, onAuthSuccess migrates activation and calls the inherited
 * checkAndStartLogin once. When startPinSetup is invoked, it validates the request on a
 * computation thread, then on the main thread shows either the transaction or the request's error.
 * Each outcome method sends the matching response through the view and closes it.
 */
package com.db.pbc.phototan.db.activities.apptoapp;

import com.db.pbc.phototan.db.base.DeviceSecurityCheck;
import com.db.pbc.phototan.db.auth.flow.AuthFlowCallback;
import com.db.pbc.phototan.db.auth.settings.BiometricAuthHelper;
import com.db.pbc.phototan.db.auth.settings.PinPresenter;
import com.db.pbc.phototan.db.request.AppToAppRequest;
import com.db.pbc.phototan.db.provider.ActivationProvider;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;
import com.db.pbc.phototan.db.utils.AnalyticsEvents;
import com.db.pbc.phototan.db.utils.LoginChecker;
import com.db.pbc.phototan.db.utils.PinLogoutTimer;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import scheduler.android.AndroidSchedulers;
import timber.log.Timber;

public class AppToAppPresenterImpl extends PinPresenter<AppToAppView> implements AppToAppPresenter, AuthFlowCallback {

    /**
     * Makes onAuthSuccess start the login check at most once, even if success is reported again.
     */
    private boolean isApp2AppFlowStarted;
    /**
     * Makes startPinSetup validate and display the request at most once.
     */
    private boolean isTransactionShowing;

    private AppToAppRequest appToAppBundle;
    private DeviceSecurityCheck reactivePermissionsChecker;
    private ActivationProvider.ActivationController frameworkInitializer;

    AppToAppPresenterImpl(AppToAppView baseView, NetworkConnectionChecker networkConnectionChecker,
                          LoginChecker loginChecker, PinLogoutTimer sessionMonitor,
                          BiometricAuthHelper biometricAuthHelper,
                          AppToAppRequest appToAppBundle) {
        super(baseView, sessionMonitor, biometricAuthHelper, networkConnectionChecker, loginChecker);
        this.appToAppBundle = appToAppBundle;
    }

    /**
     * Runs on a computation thread. If validate throws, the subscription's error branch logs the
     * exception and shows nothing.
     */
    private void openAppToAppSession() throws Throwable {
        appToAppBundle.validate();
    }

    private void processStartingIntent() throws Throwable {
        // Runs on the main thread because both steps touch the view.
        hideLoading();
        handleBundle(appToAppBundle);
    }

    /**
     * isAllOk is checked both before and after processTransaction. A failure at either point falls
     * through to showing the request's error.
     */
    private void handleBundle(AppToAppRequest appToAppBundle) {
        if (appToAppBundle.isAllOk()) {
            appToAppBundle.processTransaction();

            if (appToAppBundle.isAllOk()) {
                view.showTransaction(appToAppBundle.getTransaction());
                checkAndStartLogin();
                return;
            }
        }

        view.showError(appToAppBundle.getError());
    }

    private void subscribeStartingIntent() {
        // The action's exceptions are caught by the error consumer instead of reaching the global
        // Rx handler.
        Disposable disposable = Completable.fromAction(this::openAppToAppSession)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::processStartingIntent, t ->
                        Timber.e(t, "Unable to process starting intent"));
        // Registered so it is disposed together with the presenter's other subscriptions.
        disposables.add(disposable);
    }

    @Override
    public void onAuthSuccess() {
        view.migrateActivation();
        if (!isApp2AppFlowStarted) {
            isApp2AppFlowStarted = true;
            checkAndStartLogin();
        }
    }

    @Override
    public void showError(int errorMessage) {
        // The message id is ignored: the screen closes and no response is sent.
        view.closeActivity();
    }

    @Override
    public void hideLoading() {
        view.hideLoader();
    }

    @Override
    public void showLoading() {
        view.showLoader();
    }

    @Override
    public void initialize(DeviceSecurityCheck reactivePermissionsChecker,
                           ActivationProvider.ActivationController frameworkInitializer) {
        this.reactivePermissionsChecker = reactivePermissionsChecker;
        this.frameworkInitializer = frameworkInitializer;
        // Logged on every initialize call, so once per presenter created by the activity.
        AnalyticsEvents.logEvent("PhototanA2AOpening");
    }

    @Override
    protected void startPinSetup() {
        if (!isTransactionShowing) {
            isTransactionShowing = true;
            subscribeStartingIntent();
        }
    }

    @Override
    public void onTransactionApproved() {
        AnalyticsEvents.logEvent("PhototanA2AApproval");
        view.sendApproved(appToAppBundle);
        view.closeActivity();
    }

    @Override
    public void onErrorAcknowledged() {
        view.sendError(appToAppBundle);
        view.closeActivity();
    }

    @Override
    public void onCancelled() {
        view.sendCancelled(appToAppBundle);
        view.closeActivity();
    }

    @Override
    public void onDeclined() {
        view.sendDeclined(appToAppBundle);
        view.closeActivity();
    }

    @Override
    public void start() {
        // Refers to a different BiometricAuthHelper than the imported one. Both arguments come
        // from initialize, so initialize must run first.
        Disposable disposable = com.db.pbc.phototan.db.auth.flow.BiometricAuthHelper.start(reactivePermissionsChecker, frameworkInitializer, this);
        disposables.add(disposable);
    }

    @Override
    public void clearBundle() {
        // After this, the send methods are given null as the request.
        appToAppBundle = null;
    }

}
