/*
 * Common base for screens. On create it activates the framework initializer and takes the
 * PinLogoutTimer, and on pause it starts that timer. On resume it cancels the reset alarm and may
 * restart the app at the splash screen when the activation has expired. It then runs an
 * asynchronous device check that activates the framework again when the check passes, checks the
 * session timeout, and sends non-main screens to HomeActivity when login is required. It also
 * centralises navigation, covering start mode, slide animations and whether to finish only this
 * activity or its whole affinity.
 */
package com.db.pbc.phototan.db.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.db.pbc.phototan.db.Application;
import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.activation.ActivationStorageManager;
import com.db.pbc.phototan.db.core.environment.ActivationTracker;
import com.db.pbc.phototan.db.activities.apptoapp.AppToAppMainActivity;
import com.db.pbc.phototan.db.activities.home.HomeActivity;
import com.db.pbc.phototan.db.activities.pendingtransactions.PendingTransactionsActivity;
import com.db.pbc.phototan.db.activities.splash.SplashActivity;
import com.db.pbc.phototan.db.provider.activation.DigipassSessionProvider;
import com.db.pbc.phototan.db.factory.fingerprint.FingerprintGateFactory;
import com.db.pbc.phototan.db.mvp.ScreenView;
import com.db.pbc.phototan.db.ui.navigation.SlideFragmentTransaction;
import com.db.pbc.phototan.db.utils.ActivationResetAlarm;
import com.db.pbc.phototan.db.utils.ExceptionReporter;
import com.db.pbc.phototan.db.utils.PinLogoutTimer;
import com.db.pbc.phototan.db.views.ActivityScreenLock;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity implements ScreenView {

    /**
     * Assigned in onCreate, so onPause and onResume depend on the base onCreate having run first.
     */
    protected PinLogoutTimer sessionMonitor;
    /**
     * Holds the device check subscriptions. It is cleared only in onDestroy, so each onResume adds
     * one more.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * NONE leaves the default activity animation in place.
     */
    public enum TransitionType {
        SLIDE_IN,
        SLIDE_OUT,
        NONE;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every screen creation. A framework failure is reported and logged rather than
        // rethrown, so the screen still opens.
        initDpApps();
        sessionMonitor = PinLogoutTimer.getInstance();
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.clear();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sessionMonitor.startTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivationResetAlarm.cancelResetAlarm(this);
        // A missing enrollment triggers the same expiry check as a return from the background.
        final boolean enrolled = FingerprintGateFactory.create().isEnrolled(this);
        if (ActivationTracker.getInstance().isWasInBackground() || !enrolled){
            // The background flag is reset before the expiry check, so the check runs once per
            // return from the background.
            ActivationTracker.getInstance().setWasInBackground(false);
            // an expired activation has restarted the app at the splash screen: nothing more here
            if (restartIfReset()) return;
        }
        // Skipped entirely when restartIfReset has already sent the app to the splash screen.
        runSecurityCheck();
        sessionMonitor.checkTimeout();
        openHomeIfLoggedIn();
    }

    private void openHomeIfLoggedIn() {
        // Subclasses can opt out through shouldSkipLock. The main screens are also exempt, which
        // keeps HomeActivity from restarting itself.
        if (!shouldSkipLock() && sessionMonitor.isLoginRequired()) {
            if(!isMainScreen()) {
                startWithSlideIn(new Intent(this, HomeActivity.class), TransitionType.SLIDE_IN);
                finish();
            }
        }
    }

    protected boolean shouldSkipLock() {
        return false;
    }

    private void runSecurityCheck() {
        // Subscribed on io without observeOn, so runCheck and initDpAppsIfSafe both run on an io
        // thread.
        final Disposable disposable = new DeviceSecurityCheck(this).check()
                .subscribeOn(Schedulers.io())
                .subscribe(this::initDpAppsIfSafe);
        compositeDisposable.add(disposable);

    }

    private void initDpApps() {
        try {
            Application.getInstance().getFrameworkInitializer().activate();
        } catch (final DPAPPSFrameworkException e) {
            ExceptionReporter.reportException(e);
            Timber.e(
                    "Error while initializing DPApps framework: %s",
                    e.getErrorCode());
        }
    }

    private boolean isMainScreen() {
        // Screens that are never redirected to HomeActivity.
        return this instanceof PendingTransactionsActivity ||
                this instanceof HomeActivity ||
                this instanceof AppToAppMainActivity;
    }

    /**
     * A true result activates the framework again. A false result does nothing here, because the
     * check has already started authentication.
     */
    private void initDpAppsIfSafe(final Boolean approved) throws Throwable {
        if (approved) {
            initDpApps();
        }
    }

    /**
     * Returns true only after closing the session, clearing activation storage and starting the
     * splash screen.
     */
    private boolean restartIfReset() {
        if (ActivationTracker.getInstance().isActivationExpired()){
            resetSdk();
            goToSplash();
            return true;
        }
        return false;
    }

    protected void resetSdk() {
        // If closing the session throws, the exception is reported and clearing the activation
        // storage is skipped.
        try {
            DigipassSessionProvider.create().close();
            ActivationStorageManager.getInstance().clear();
        } catch (DPAPPSFrameworkException e) {
            ExceptionReporter.reportException(e);
        }
    }

    protected void goToSplash() {
        startActivity(new Intent(this, SplashActivity.class));
        // Finishes this activity and those below it with the same affinity, so back cannot return
        // past the splash screen.
        finishAffinity();
    }

    /**
     * Starts without expecting a result and then finishes only this activity, using the transition
     * passed in.
     */
    protected void startWithSlideIn(final Intent intent, final TransitionType transition) {
        startWithTransition(intent, -1, transition, false, false);
    }

    /**
     * With popup true, this activity and those below it in the task affinity are finished; with
     * popup false, only this one is.
     */
    protected void startScreen(final Intent intent, final TransitionType transition,
                               final boolean popup) {
        startWithTransition(intent, -1, transition, false, popup);
    }

    // a request code of -1 starts the activity without expecting a result
    protected void startWithTransition(final Intent intent, final int requestCode,
                                       final TransitionType transition,
                                       final boolean includeShareElements, final boolean popupAll) {
        if (requestCode == -1) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
        // The animation override is called right after the start call so that it applies to that
        // transition.
        if (transition == TransitionType.SLIDE_IN) {
            overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
        } else if (transition == TransitionType.SLIDE_OUT) {
            overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_right_exit);
        }

        // When includeShareElements is true, this activity stays open whatever popupAll says.
        if (!includeShareElements) {
            if (popupAll) {
                androidx.core.app.ActivityCompat.finishAffinity(this);
            } else {
                finish();
            }
        }
    }

    protected void addFragment(final Fragment fragment) {
        addFragmentWithTag(fragment, null);
    }

    /**
     * Replaces the fragment through SlideFragmentTransaction with a slide-left animation even when
     * the container is empty. The tag lets findFragmentByTag locate it later.
     */
    protected void addFragmentWithTag(final Fragment fragment, final String tag) {
        SlideFragmentTransaction transaction = new SlideFragmentTransaction(
                getSupportFragmentManager(),
                R.id.fragment_container,
                fragment,
                true,
                tag);
        transaction.animateSlideLeft();
        transaction.commitReplace();
    }

    @Override
    public void hideLoader() {
        ActivityScreenLock.hideLoader(this);
    }

    @Override
    public void showLoader() {
        ActivityScreenLock.showLoader(this);
    }

}
