/*
 * Drives push activation. On start it records that the push question was asked, and an allow tap
 * opens the dialog. Either dialog answer starts a background registration and then finishes or
 * opens settings. Registration loads an identifier and passes it to the challenge service. On
 * success it logs an analytics event and stores the registered flag; errors are logged and counted
 * but never reach the view.
 */
package com.db.pbc.phototan.db.push.activation;

import com.db.pbc.phototan.db.factory.challenge.ChallengeServiceFactory;
import com.db.pbc.phototan.db.factory.challenge.LoaderFactory;
import com.db.pbc.phototan.db.mvp.BasePresenter;
import com.db.pbc.phototan.db.push.PushPreferences;
import com.db.pbc.phototan.db.utils.AnalyticsEvents;
import com.db.pbc.phototan.db.utils.ExceptionReporter;

import auth.token.TokenException;

import io.reactivex.rxjava3.schedulers.Schedulers;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;

import timber.log.Timber;

public class PushActivationPresenterImpl extends BasePresenter<PushActivationView>
        implements PushActivationPresenter {

    private final LoaderFactory.Loader notificationIdProvider;
    private final ChallengeServiceFactory.ChallengeService notificationService;
    private final PushPreferences pushStorage;

    public PushActivationPresenterImpl(
            PushActivationView screenView,
            LoaderFactory.Loader notificationIdProvider,
            ChallengeServiceFactory.ChallengeService notificationService,
            PushPreferences pushStorage
    ) {
        super(screenView);
        this.notificationIdProvider = notificationIdProvider;
        this.notificationService = notificationService;
        this.pushStorage = pushStorage;
    }

    @Override
    public void start() {
        pushStorage.markPushAllowanceAsked();
    }

    @Override
    public void onAllowClicked() {
        view.showNotificationDialog();
    }

    @Override
    public void activateNotifications() {
        // Registration runs asynchronously, so the view is told to finish before the registration
        // result is known.
        registerForPush();
        view.onActivationComplete();
    }

    @Override
    public void activateNotificationsOrOpenSettings() {
        registerForPush();
        view.openNotificationSettings();
    }

    @Override
    public void onSettingsReturned() {
        view.onActivationComplete();
    }

    private void registerForPush() {
        // The loaded value feeds requestChallenge on the io scheduler; onErrorComplete swallows
        // the error after doOnError has handled it, so subscribe needs no error consumer.
        notificationIdProvider.load()
                .flatMapCompletable(notificationService::requestChallenge)
                .subscribeOn(Schedulers.io())
                .doOnComplete(this::onRegistrationSuccess)
                .doOnError(this::handleRegistrationError)
                .onErrorComplete()
                .subscribe();
    }

    private void onRegistrationSuccess() {
        AnalyticsEvents.logEvent("PushActivations");
        pushStorage.setPushRegistered(true);
    }

    private void handleRegistrationError(Throwable throwable) {
        // Only these two exception types go to the exception reporter; every error is still logged
        // with Timber and counted as an analytics event.
        if (throwable instanceof TokenException || throwable instanceof DPAPPSFrameworkException) {
            ExceptionReporter.reportException(throwable);
        }
        Timber.e(throwable, "Error on notification registration");
        AnalyticsEvents.logEvent("PushActivationsError");
    }
}
