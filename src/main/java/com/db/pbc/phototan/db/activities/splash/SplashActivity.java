/*
 * Launch screen that builds a SplashPresenterImpl and leaves the choice of destination to it:
 * onboarding, full activation, PIN setup only or home, each opened before the splash finishes.
 * Every onResume starts the presenter unless READ_PHONE_STATE is missing and was found permanently
 * denied. In that case onPermissionDenied is sent instead, and the presenter may show the
 * no-permissions screen, whose settings request opens the app's details page. The
 * permanently-denied flag is set from onRequestPermissionsResult and lives only in this instance.
 */
package com.db.pbc.phototan.db.activities.splash;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.provider.ActivationProvider;
import com.db.pbc.phototan.db.activation3.ActivationMigrationTrigger;
import com.db.pbc.phototan.db.activities.home.HomeActivity;
import com.db.pbc.phototan.db.activities.newactivation.ActivationFlow;
import com.db.pbc.phototan.db.activities.newactivation.NewActivationActivity;
import com.db.pbc.phototan.db.activities.onboarding.OnboardingActivity;
import com.db.pbc.phototan.db.base.DeviceSecurityCheck;
import com.db.pbc.phototan.db.binding.ActivitySplashBinding;
import com.db.pbc.phototan.db.core.components.ComponentFactory;
import com.db.pbc.phototan.db.ui.error.NoPermissionsErrorFragment;
import com.db.pbc.phototan.db.ui.error.ThrowableErrorFragment;
import com.db.pbc.phototan.db.ui.navigation.SlideFragmentTransaction;
import com.db.pbc.phototan.db.views.ActivityScreenLock;

public class SplashActivity extends AppCompatActivity implements SplashView, NoPermissionsErrorFragment.NoPermissionsListener {
    private static final String PACKAGE_SCHEME_PREFIX = "package";

    private SplashPresenter presenter;
    /**
     * Starts false, is set only in onRequestPermissionsResult and is never cleared here; a new
     * instance begins false again.
     */
    private boolean phonePermissionPermanentlyDenied;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, and calling finish() does not return early, so the layout
        // and presenter are still created.
        finishIfDuplicateLauncher();

        super.onCreate(savedInstanceState);
        ActivitySplashBinding binding = ActivitySplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        presenter = new SplashPresenterImpl(this,
                new DeviceSecurityCheck(this),
                ActivationProvider.create(this),
                new ActivationMigrationTrigger(this),
                new ComponentFactory(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults is not read; the denial is judged afresh from the current permission state
        // and rationale flag.
        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.READ_PHONE_STATE) && isPermissionPermanentlyDenied(permission)) {
                phonePermissionPermanentlyDenied = true;
            }
        }
    }

    private boolean isPermissionPermanentlyDenied(String permission) {
        // A denial counts as permanent when the permission is not granted and Android offers no
        // rationale to show for it.
        return !androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permission) && !isPermissionGranted(permission);
    }

    private boolean isPermissionGranted(final String permissionName) {
        return androidx.core.content.ContextCompat.checkSelfPermission(this, permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Example: if granted, start; if not granted and the flag is still false, start again; if
        // not granted and the flag is true, onPermissionDenied. Because this runs on every resume,
        // granting the permission in system settings and coming back leads to start.
        if (isPermissionGranted(Manifest.permission.READ_PHONE_STATE) || !phonePermissionPermanentlyDenied) {
            presenter.start();
        } else {
            presenter.onPermissionDenied();
        }
    }

    protected boolean isNoPermissionsFragmentShown() {
        // Scans every fragment so showNoPermissionsError, which can be reached on each resume,
        // does not stack a second visible copy.
        for (Fragment element : getSupportFragmentManager().getFragments()) {
            if (element instanceof NoPermissionsErrorFragment && element.isVisible()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void navigateToOnboarding() {
        startActivity(new Intent(this, OnboardingActivity.class));
        finish();
    }

    @Override
    public void showNoPermissionsError(Throwable throwable) {
        if (!isNoPermissionsFragmentShown()) {
            NoPermissionsErrorFragment fragment = NoPermissionsErrorFragment.newInstance2(throwable);
            SlideFragmentTransaction transaction = new SlideFragmentTransaction(getSupportFragmentManager(), R.id.fragment_container, fragment, false);
            transaction.animateSlideLeft();
            transaction.commitReplace();
        }
    }

    @Override
    public void navigateToFullActivation() {
        startActivity(NewActivationActivity.createIntent(this, ActivationFlow.FULL_FLOW));
        finish();
    }

    @Override
    public void showThrowableError(Throwable e) {
        ThrowableErrorFragment fragment = ThrowableErrorFragment.newInstance(e);
        SlideFragmentTransaction transaction = new SlideFragmentTransaction(getSupportFragmentManager(), R.id.fragment_container, fragment, false);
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

    @Override
    public void navigateToHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public void navigateToSetPin() {
        startActivity(NewActivationActivity.createIntent(this, ActivationFlow.SET_PIN_ONLY));
        finish();
    }

    private void finishIfDuplicateLauncher() {
        // a launcher start that does not own the task closes itself again
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
        }
    }

    @Override
    public void onErrorAcknowledged2() {
        // Acknowledging an error closes the splash.
        finish();
    }

    @Override
    public void onSettingsRequested() {
        // Builds a package URI for this app so that system settings opens its details page, where
        // the permission can be granted.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts(PACKAGE_SCHEME_PREFIX, getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
}
