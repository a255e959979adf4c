/*
 * Destinations and error screens SplashPresenterImpl can send SplashActivity to; each navigate
 * call finishes the splash.
 */
package com.db.pbc.phototan.db.activities.splash;

import com.db.pbc.phototan.db.mvp.ScreenView;

public interface SplashView extends ScreenView {
    void navigateToOnboarding();

    void showNoPermissionsError(Throwable throwable);

    void navigateToFullActivation();

    void showThrowableError(Throwable e);

    void navigateToHome();

    void navigateToSetPin();
}
