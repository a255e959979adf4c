/*
 * Hosts one app-to-app approval request. It wraps the launching intent in an AppToAppRequest,
 * hands it to the presenter, and shows either a transaction fragment or an error fragment in
 * fragment_container. Fragment callbacks and the back button forward the user's outcome to the
 * presenter, which calls back one of the send methods. Each send method builds a response intent
 * with ResponseIntentFactory, and finishWithResult returns it to the caller or launches it, then
 * finishes.
 */
package com.db.pbc.phototan.db.activities.apptoapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.db.pbc.phototan.db.Application;
import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.activities.home.HomeActivity;
import com.db.pbc.phototan.db.binding.GenericActivityBinding;
import com.db.pbc.phototan.db.base.BaseActivity;
import com.db.pbc.phototan.db.base.DeviceSecurityCheck;
import com.db.pbc.phototan.db.auth.settings.BaseAuthActivity;
import com.db.pbc.phototan.db.auth.settings.BiometricAuthHelper;
import com.db.pbc.phototan.db.request.AppToAppRequest;
import com.db.pbc.phototan.db.request.ResponseIntentFactory;
import com.db.pbc.phototan.db.error.codes.ErrorBase;
import com.db.pbc.phototan.db.activation3.ActivationMigrator;
import com.db.pbc.phototan.db.model.approval.ApprovalPayload;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;
import com.db.pbc.phototan.db.ui.error.ThrowableErrorFragment;
import com.db.pbc.phototan.db.ui.navigation.SlideFragmentTransaction;
import com.db.pbc.phototan.db.pin.PinActionListener;
import com.db.pbc.phototan.db.transaction.TransactionFragment;
import com.db.pbc.phototan.db.transaction.TransactionListener;
import com.db.pbc.phototan.db.utils.LoginChecker;

import timber.log.Timber;

public class AppToAppMainActivity extends BaseAuthActivity<AppToAppPresenter>
        implements AppToAppView, PinActionListener, TransactionListener, ThrowableErrorFragment.ThrowableErrorFragmentListener {

    private static final String ERROR_FRAGMENT_TAG = "ERROR_FRAGMENT_TAG";
    private static final String INTENT_ACTION_SUFFIX = ".RESULT";

    /**
     * The request is only wrapped here; the presenter validates it later, off the main thread.
     */
    private AppToAppRequest getAppToAppBundle() {
        if (getIntent() == null) {
            throw new IllegalArgumentException("AppToApp bundle is not found in intent of AppToAppMainActivity");
        }

        return new AppToAppRequest(getIntent());
    }

    private AppToAppPresenter createPresenter(AppToAppRequest appToAppBundle) {
        return new AppToAppPresenterImpl(this, new NetworkConnectionChecker(this), new LoginChecker(this), sessionMonitor,
                new BiometricAuthHelper(this), appToAppBundle);
    }

    /**
     * If a calling package is known, the activity was started for a result: the response action
     * becomes the package name plus ".RESULT" (package a.b gives "a.b.RESULT") and is returned
     * with setResult. Otherwise the response intent is launched directly. If nothing handles the
     * launched intent, the app falls back to HomeActivity.
     */
    private void finishWithResult(int resultCode, Intent intent) {
        try {
            if (getCallingPackage() != null) {
                intent.setAction(getPackageName() + INTENT_ACTION_SUFFIX);
                setResult(resultCode, intent);
            } else {
               // With no caller waiting for a result, the response is delivered by starting
               // whatever activity the intent resolves to.
               startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Timber.e(e, "Incorrect callbacks configuration");
            Intent startIntent = new Intent(AppToAppMainActivity.this, HomeActivity.class);
            startWithSlideIn(startIntent, BaseActivity.TransitionType.SLIDE_IN);
        } finally {
            // Runs on both the normal path and the fallback path, so the activity finishes after
            // every response.
            closeActivity();
        }
    }

    @Override
    protected void goToSplash() {
        // Drops the presenter's request before the base class redirects to the splash screen.
        presenter.clearBundle();
        super.goToSplash();
    }

    @Override
    protected androidx.viewbinding.ViewBinding createViewBinding() {
        return GenericActivityBinding.inflate(this.getLayoutInflater());
    }

    @Override
    protected AppToAppPresenter createPresenter() {
        // initialize stores the security check and activation controller that the presenter's
        // start() passes to the auth flow, so it runs before the presenter is returned.
        presenter = createPresenter(getAppToAppBundle());
        presenter.initialize(new DeviceSecurityCheck(this), Application.getInstance().getFrameworkInitializer());
        return presenter;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only changes what getIntent() returns. The presenter keeps the request it was given in
        // createPresenter, and that request is not rebuilt here.
        this.setIntent(intent);
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    public void migrateActivation() {
        ActivationMigrator.migrateAll(this);
    }

    @Override
    public void showError(ErrorBase error) {
        ThrowableErrorFragment throwableErrorFragment = ThrowableErrorFragment.newInstance(error);
        // The tag lets onBackPressed tell whether the error screen is the one showing.
        final SlideFragmentTransaction slideFragmentTransaction = new SlideFragmentTransaction(getSupportFragmentManager(), R.id.fragment_container,
                throwableErrorFragment, true, ERROR_FRAGMENT_TAG);
        slideFragmentTransaction.animateSlideLeft();
        slideFragmentTransaction.commitReplace();
    }

    @Override
    public void showTransaction(ApprovalPayload transaction) {
        TransactionFragment transactionFragment = TransactionFragment.newInstance(transaction, TransactionFragment.TransactionSource.APP_TO_APP);
        // Added without a tag, so pressing back while it is shown counts as a cancellation.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, transactionFragment).commit();
    }

    @Override
    public void sendCancelled(AppToAppRequest appToAppBundle) {
        finishWithResult(Activity.RESULT_CANCELED, ResponseIntentFactory.createCancelIntent(this, appToAppBundle));
    }

    @Override
    public void sendDeclined(AppToAppRequest appToAppBundle) {
        // A decline is reported with the same error intent and result code as an error.
        finishWithResult(Activity.RESULT_CANCELED, ResponseIntentFactory.createErrorIntent(this, appToAppBundle));
    }

    @Override
    public void sendError(AppToAppRequest appToAppBundle) {
        finishWithResult(Activity.RESULT_CANCELED, ResponseIntentFactory.createErrorIntent(this, appToAppBundle));
    }

    @Override
    public void sendApproved(AppToAppRequest appToAppBundle) {
        // The only outcome that returns RESULT_OK to the caller.
        finishWithResult(Activity.RESULT_OK, ResponseIntentFactory.createSuccessIntent(this, appToAppBundle));
    }

    @Override
    public void onTransactionApproved2() {
        presenter.onTransactionApproved();
    }

    @Override
    public void onTransactionCancelled() {
        presenter.onCancelled();
    }

    @Override
    public void onTransactionDeclined() {
        presenter.onDeclined();
    }

    @Override
    public void onErrorAcknowledged2() {
        presenter.onErrorAcknowledged();
    }

    @Override
    public void onBackPressed() {
        // Back never calls super; every press ends the flow through the presenter. On the error
        // screen it counts as acknowledging the error, and anywhere else it counts as a
        // cancellation.
        final Object fragment = getSupportFragmentManager().findFragmentByTag(ERROR_FRAGMENT_TAG);
        if (fragment != null) {
            presenter.onErrorAcknowledged();
        } else {
            presenter.onCancelled();
        }
    }
}
