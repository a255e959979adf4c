package com.db.pbc.phototan.db.activities.splash;

import com.db.pbc.phototan.db.activation3.ActivationMigrationTrigger;
import com.db.pbc.phototan.db.base.DeviceSecurityCheck;
import com.db.pbc.phototan.db.core.components.ComponentFactory;
import com.db.pbc.phototan.db.error.PhonePermissionErrorInfo;
import com.db.pbc.phototan.db.mvp.BasePresenter;
import com.db.pbc.phototan.db.onboarding.OnboardingPreferences;
import com.db.pbc.phototan.db.provider.ActivationProvider;
import com.db.pbc.phototan.db.provider.device.ActivationStatusProvider;
import com.db.pbc.phototan.db.provider.security.pin.OptionalFlagStoreProvider;
import com.db.pbc.phototan.db.utils.ExceptionReporter;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import scheduler.android.AndroidSchedulers;

/**
 * Runs the device security check, sets up the framework and migrates an old activation, then
 * routes by what is stored: no activation leads to the full activation, an activation without a
 * PIN to the PIN setup, and a complete one to onboarding until it has been seen, then home.
 */
public class SplashPresenterImpl extends BasePresenter<SplashView> implements SplashPresenter {

    private enum Route {
        FULL_ACTIVATION,
        SET_PIN,
        ONBOARDING,
        HOME
    }

    private final DeviceSecurityCheck securityCheck;
    private final ActivationProvider.ActivationController activationController;
    private final ActivationMigrationTrigger migrationTrigger;
    private final OnboardingPreferences onboardingPreferences;

    public SplashPresenterImpl(SplashView view, DeviceSecurityCheck securityCheck,
                               ActivationProvider.ActivationController activationController,
                               ActivationMigrationTrigger migrationTrigger,
                               ComponentFactory componentFactory) {
        super(view);
        this.securityCheck = securityCheck;
        this.activationController = activationController;
        this.migrationTrigger = migrationTrigger;
        this.onboardingPreferences = componentFactory.createOnboardingPreferences();
    }

    @Override
    public void start() {
        view.showLoader();
        // A failed check has asked for the permission and completes without a route; the next
        // onResume starts again.
        Disposable disposable = securityCheck.check()
                .filter(passed -> passed)
                .map(passed -> prepareRoute())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRouteReady, this::onStartError, view::hideLoader);
        disposables.add(disposable);
    }

    @Override
    public void onPermissionDenied() {
        view.showNoPermissionsError(new PhonePermissionErrorInfo());
    }

    private Route prepareRoute() throws Exception {
        if (!activationController.isActivated()) {
            activationController.activate();
        }
        migrationTrigger.migrate();

        if (!ActivationStatusProvider.create().isActivated()) {
            return Route.FULL_ACTIVATION;
        } else if (!OptionalFlagStoreProvider.create().getOptionalValue()) {
            return Route.SET_PIN;
        } else if (!onboardingPreferences.isOnboardingShown()) {
            return Route.ONBOARDING;
        } else {
            return Route.HOME;
        }
    }

    private void onRouteReady(Route route) {
        view.hideLoader();
        switch (route) {
            case FULL_ACTIVATION:
                view.navigateToFullActivation();
                break;
            case SET_PIN:
                view.navigateToSetPin();
                break;
            case ONBOARDING:
                view.navigateToOnboarding();
                break;
            default:
                view.navigateToHome();
                break;
        }
    }

    private void onStartError(Throwable throwable) {
        ExceptionReporter.reportException(throwable);
        view.hideLoader();
        view.showThrowableError(throwable);
    }
}
