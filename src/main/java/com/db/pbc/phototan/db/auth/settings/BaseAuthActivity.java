/*
 * Carries out the auth view's commands in the activity. Screens replace the content of
 * R.id.fragment_container through slide transactions, and dialogs are DialogFragments shown under
 * string tags so they can later be found and dismissed. User actions, dialog callbacks, back
 * presses and the resume and pause events go to the presenter, which decides the next screen and
 * calls back into the AuthView methods here. Subclasses choose the presenter type and can reuse
 * showFragment and showFragmentAndKeep.
 */
package com.db.pbc.phototan.db.auth.settings;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.activities.home.HomeActivity;
import com.db.pbc.phototan.db.activities.splash.SplashActivity;
import com.db.pbc.phototan.db.base.FragmentHelper;
import com.db.pbc.phototan.db.auth.settings.base.PinActivity;
import com.db.pbc.phototan.db.ui.error.ErrorFragment;
import com.db.pbc.phototan.db.ui.error.ServerErrorFragment;
import com.db.pbc.phototan.db.ui.error.ServerErrorNoticeFragment;
import com.db.pbc.phototan.db.ui.error.popup.ChangePinNoInternetDialog;
import com.db.pbc.phototan.db.ui.error.popup.FingerprintNoInternetDialog;
import com.db.pbc.phototan.db.ui.fingerprint.BiometricsDialog;
import com.db.pbc.phototan.db.ui.fingerprint.FingerprintEnableCancelDialog;
import com.db.pbc.phototan.db.ui.fingerprint.FingerprintEnableLaterDialog;
import com.db.pbc.phototan.db.ui.fingerprint.FingerprintEnableSuccessDialog;
import com.db.pbc.phototan.db.ui.fingerprint.FingerprintLoginFailedDialog;
import com.db.pbc.phototan.db.ui.fingerprint.FingerprintRetryDialog;
import com.db.pbc.phototan.db.ui.fingerprint.FingerprintUnlockDialog;
import com.db.pbc.phototan.db.ui.navigation.SlideFragmentTransaction;
import com.db.pbc.phototan.db.pin.ChangePinPersonalFragment;
import com.db.pbc.phototan.db.pin.ForgotPinFragment;
import com.db.pbc.phototan.db.pin.PinConfirmFragment;
import com.db.pbc.phototan.db.pin.SetPinConfirmFragment;
import com.db.pbc.phototan.db.pin.SetPinFragment;
import com.db.pbc.phototan.db.popup.MessageFragment;

public abstract class BaseAuthActivity<V extends AuthSettingsPresenter> extends PinActivity<V> implements AuthView,
                                                                                                          ErrorFragment.ErrorFragmentListener,
                                                                                                          BiometricsDialog.BiometricsDialogListener {

    /**
     * Several settings screens share this tag, so it identifies whichever of them is current
     * rather than one particular screen.
     */
    private static final String AUTH_SETTINGS_TAG = "auth_settings_tag";
    private static final String SET_PIN_FRAGMENT_TAG = "set_pin_fragment_tag";
    private static final String CHANGE_FINGERPRINT_TAG = "change_fingerprint_tag";
    private static final String SET_PIN_CONFIRMATION_FRAGMENT_TAG = "set_pin_confirmation_fragment_tag";

    /**
     * Each dialog is shown under one of these tags; dismissDialogByTag and dismissBiometricDialog
     * find a dialog only if the same string was used when showing it.
     */
    private static final String DIALOG_LOGIN_BIOMETRICS = "dialog_login_biometrics";
    private static final String DIALOG_CHECK_BIOMETRICS = "dialog_check_biometrics";
    private static final String DIALOG_TRY_AGAIN_BIOMETRICS = "dialog_try_again_biometrics";
    private static final String DIALOG_ACTIVATION_ERROR_BIOMETRICS = "dialog_activation_error_biometrics";
    private static final String DIALOG_ACTIVATION_SUCCESS_BIOMETRICS = "dialog_activation_success_biometrics";
    private static final String DIALOG_SETTINGS_ENABLE_BIOMETRICS = "dialog_settings_enable_biometrics";
    private static final String DIALOG_CHANGE_PIN_LOADING = "dialog_change_pin_loading";
    private static final String DIALOG_BIOMETRICS_NO_INTERNET = "dialog_biometrics_no_internet";
    private static final String DIALOG_CHANGE_PIN_NO_INTERNET = "dialog_change_pin_no_internet";

    /**
     * Closes every DialogFragment held directly by this activity's fragment manager; dialogs held
     * by child fragment managers are not reached.
     */
    private void dismissDialogFragments() {
        final FragmentManager manager = getSupportFragmentManager();
        // Runs queued transactions first, so a dialog whose show() is committed but still pending
        // is already in getFragments and is closed too.
        manager.executePendingTransactions();

        for (final Fragment fragment : manager.getFragments()) {
            // dismissAllowingStateLoss avoids an exception when this runs after the activity state
            // has been saved.
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Closes only the unlock-check dialog; if none is shown under DIALOG_CHECK_BIOMETRICS, nothing
     * happens.
     */
    private void dismissBiometricDialog() {
        final DialogFragment dialog = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag(DIALOG_CHECK_BIOMETRICS);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * No-op when no fragment carries the tag; a fragment under that tag that is not a
     * DialogFragment makes the cast throw ClassCastException.
     */
    private void dismissDialogByTag(String dialogTag) {
        final Fragment dialog = getSupportFragmentManager()
                .findFragmentByTag(dialogTag);

        if (dialog != null) {
            ((DialogFragment) dialog).dismiss();
        }
    }

    @Override
    public void showChangePinScreen() {
        showFragment(ServerErrorFragment.newInstance(getString(R.string.change_pin_header)), AUTH_SETTINGS_TAG);
    }

    @Override
    public void showAuthSettingsFragmentAdd() {
        // Unlike the other screens under AUTH_SETTINGS_TAG, this one goes through
        // showFragmentAndKeep.
        showFragmentAndKeep(ForgotPinFragment.newInstance(), AUTH_SETTINGS_TAG);
    }

    @Override
    public void showChangePinLoading() {
        // Stays up until dismissChangePinLoading removes it by DIALOG_CHANGE_PIN_LOADING.
        MessageFragment.newInstance(getString(R.string.change_pin_loading_header))
                .show(getSupportFragmentManager(), DIALOG_CHANGE_PIN_LOADING);
    }

    @Override
    public void showChangePinNoInternet() {
        ChangePinNoInternetDialog.newInstance().show(getSupportFragmentManager(), DIALOG_CHANGE_PIN_NO_INTERNET);
    }

    @Override
    public void showChangePinDialog() {
        showFragment(ServerErrorNoticeFragment.newInstance(getString(R.string.change_pin_header)), AUTH_SETTINGS_TAG);
    }

    @Override
    public void showAuthSettingsScreen() {
        showFragment(ChangePinPersonalFragment.newInstance(), AUTH_SETTINGS_TAG);
    }

    @Override
    public void showSettingsFragment() {
        showFragment(PinConfirmFragment.newInstance(), AUTH_SETTINGS_TAG);
    }

    @Override
    public void replaceWithAuthSettings() {
        // Shows the same fragment as showAuthSettingsFragmentAdd, but slides right and passes
        // false instead of true.
        final SlideFragmentTransaction transaction = new SlideFragmentTransaction(getSupportFragmentManager(), R.id.fragment_container, ForgotPinFragment.newInstance(), false, AUTH_SETTINGS_TAG);
        transaction.animateSlideRight();
        transaction.commitReplace();
    }

    @Override
    public void showFingerprintChangeFragment() {
        showFragment(ServerErrorNoticeFragment.newInstance(getString(R.string.fingerprint_change_title)), CHANGE_FINGERPRINT_TAG);
    }

    @Override
    public void showFingerprintChangeDialog() {
        showFragment(ServerErrorFragment.newInstance(getString(R.string.fingerprint_change_title)), CHANGE_FINGERPRINT_TAG);
    }

    @Override
    public void showSetPinConfirmation() {
        showFragment(SetPinConfirmFragment.newInstance(), SET_PIN_CONFIRMATION_FRAGMENT_TAG);
    }

    @Override
    public void showSetPinScreen() {
        // Goes through FragmentHelper instead of the SlideFragmentTransaction used by the other
        // screens.
        FragmentHelper.addOrReplaceFragment(SetPinFragment.newInstance(), this, R.id.fragment_container,
                                            SET_PIN_FRAGMENT_TAG);
    }

    /**
     * Builds a transaction for the content container, sets the leftward slide, then replaces the
     * current content and tags the new fragment.
     */
    protected void showFragment(Fragment fragment, String tag) {
        final SlideFragmentTransaction transaction = new SlideFragmentTransaction(getSupportFragmentManager(), R.id.fragment_container, fragment, false, tag);
        transaction.animateSlideLeft();
        transaction.commitReplace();
    }

    /**
     * Identical to showFragment except that it passes true instead of false to
     * SlideFragmentTransaction.
     */
    protected void showFragmentAndKeep(Fragment fragment, String tag) {
        final SlideFragmentTransaction transaction = new SlideFragmentTransaction(getSupportFragmentManager(), R.id.fragment_container, fragment, true, tag);
        transaction.animateSlideLeft();
        transaction.commitReplace();
    }

    @Override
    public void returnToPreviousScreen() {
        // popBackStack is asynchronous, so the previous screen appears once the queued pop runs;
        // with an empty back stack nothing changes.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void openSplashScreen() {
        final Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TOP with NEW_TASK, followed by finishAffinity, removes the auth activities of this
        // task, so Back from the splash screen does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finishAffinity();
    }

    @Override
    public void onForgotPin() {
        presenter.onStartAuth();
    }

    @Override
    public void showNoInternetBiometricsDialog() {
        FingerprintNoInternetDialog.newInstance().show(getSupportFragmentManager(), DIALOG_BIOMETRICS_NO_INTERNET);
    }

    @Override
    public void openHomeScreen() {
        final Intent intent = new Intent(this, HomeActivity.class);
        // Same clearing as openSplashScreen, so Back from home does not reopen the auth flow.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finishAffinity();
    }

    @Override
    public void onFingerprintRequested() {
        presenter.onSetPinDone();
    }

    @Override
    public void showRetryBiometricsDialog() {
        FingerprintRetryDialog.newInstance().show(getSupportFragmentManager(), DIALOG_TRY_AGAIN_BIOMETRICS);
    }

    @Override
    public void showBiometricsLoading() {
        // The tag is a literal rather than a constant, so dismissBiometricsLoading must keep the
        // identical string or the loading dialog stays up.
        MessageFragment.newInstance(getString(R.string.fingerprint_loading))
                .show(getSupportFragmentManager(), "dialog_biometrics_loading");
    }

    @Override
    public void showLoginBiometricsDialog() {
        FingerprintEnableLaterDialog.newInstance().show(getSupportFragmentManager(), DIALOG_LOGIN_BIOMETRICS);
    }

    @Override
    public void showCheckBiometricsDialog() {
        FingerprintUnlockDialog.newInstance().show(getSupportFragmentManager(), DIALOG_CHECK_BIOMETRICS);
    }

    @Override
    public void showEnableBiometricsDialog() {
        FingerprintEnableCancelDialog.newInstance().show(getSupportFragmentManager(), DIALOG_SETTINGS_ENABLE_BIOMETRICS);
    }

    @Override
    public void dismissChangePinLoading() {
        dismissDialogByTag(DIALOG_CHANGE_PIN_LOADING);
    }

    @Override
    public void showActivationSuccess() {
        FingerprintEnableSuccessDialog.newInstance()
                .show(getSupportFragmentManager(), DIALOG_ACTIVATION_SUCCESS_BIOMETRICS);
    }

    @Override
    public void showActivationError() {
        FingerprintLoginFailedDialog.newInstance().show(getSupportFragmentManager(), DIALOG_ACTIVATION_ERROR_BIOMETRICS);
    }

    @Override
    public void onConfirmed() {
        presenter.onPinEntered();
    }

    @Override
    public void dismissAuthOverlays() {
        // The plain dialog field is checked separately because it is not a fragment and
        // dismissDialogFragments would not find it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dismissDialogFragments();
    }

    @Override
    public void dismissBiometricsLoading() {
        dismissDialogByTag("dialog_biometrics_loading");
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: an open PIN fragment lets the presenter decide, a
        // check-PIN fragment acknowledges its error instead of leaving, and only otherwise does
        // normal navigation run.
        if (hasPinFragment()) {
            presenter.onBackRequested();
        } else if (hasCheckPinFragment()) {
            findCheckPinFragment().acknowledgeError();
        } else {
            final FragmentManager manager = getSupportFragmentManager();

            // Pops one stack entry when there is one; with none left, the default behaviour runs.
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onPause() {
        // The presenter hears of the pause first, then the unlock-check dialog is closed; both run
        // before super.onPause and before the state is saved, which plain dismiss() needs.
        presenter.onPaused();
        dismissBiometricDialog();
        super.onPause();
    }

    @Override
    public void onErrorAcknowledged() {
        // An acknowledged error from an ErrorFragment becomes a retry of the auth step.
        presenter.onRetryAuth();
    }

    @Override
    public void onCancelled() {
        // Cancelling the biometrics dialog is forwarded as its own event, separate from an error.
        presenter.onBiometricsCancelled();
    }

    @Override
    protected void onResume() {
        // super.onResume runs first here, the reverse of onPause, so the presenter is told only
        // after the activity has resumed.
        super.onResume();
        presenter.onResumed();
    }
}
