/*
 * Hosts the settings screens in one fragment container and relays fragment callbacks to a
 * SettingsPresenterImpl, which answers through the SettingsView methods here. On a fresh start,
 * the presenter's onCreate calls showSettings to add the SettingsFragment as the bottom screen.
 * Security settings and the token list are pushed with showFragmentAndKeep, and error screens go
 * through the sliding addFragment. Back from the SettingsFragment leaves for HomeActivity, while
 * back from any other screen uses the default handling. Fingerprint switch updates from the
 * presenter reach the security screen only while it is the visible fragment in the container.
 */
package com.db.pbc.phototan.db.activities.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.activities.home.HomeActivity;
import com.db.pbc.phototan.db.activities.newactivation.ActivationFlow;
import com.db.pbc.phototan.db.activities.newactivation.NewActivationActivity;
import com.db.pbc.phototan.db.base.BaseActivity;
import com.db.pbc.phototan.db.auth.settings.BaseAuthActivity;
import com.db.pbc.phototan.db.auth.settings.BiometricAuthHelper;
import com.db.pbc.phototan.db.binding.GenericActivityBinding;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;
import com.db.pbc.phototan.db.ui.error.ImportantNoticeErrorFragment;
import com.db.pbc.phototan.db.ui.error.ServerErrorFragment;
import com.db.pbc.phototan.db.ui.error.ServerErrorNoticeFragment;
import com.db.pbc.phototan.db.ui.error.ThrowableErrorFragment;
import com.db.pbc.phototan.db.settings.SettingsFragment;
import com.db.pbc.phototan.db.security.SecuritySettingsFragment;
import com.db.pbc.phototan.db.tokenlist.TokenListFragment;
import com.db.pbc.phototan.db.tokenlist.TokenView;
import com.db.pbc.phototan.db.ui.navigation.SlideFragmentTransaction;
import com.db.pbc.phototan.db.utils.LoginChecker;

public class SettingsActivity extends BaseAuthActivity<SettingsPresenter> implements SettingsView, SettingsFragment.SettingsInteractionListener, SecuritySettingsFragment.SecuritySettingsListener, TokenListFragment.TokenListFragmentListener, ThrowableErrorFragment.ThrowableErrorFragmentListener {
    /**
     * Tag handed to showFragmentAndKeep for the token list screen.
     */
    private static final String TOKEN_LIST_TAG = "token_list_tag";

    /**
     * Tag handed to showFragmentAndKeep for the security settings screen.
     */
    private static final String SECURITY_SETTINGS_TAG = "security_settings_tag";

    @Override
    protected ViewBinding createViewBinding() {
        return GenericActivityBinding.inflate(getLayoutInflater());
    }

    @Override
    protected SettingsPresenter createPresenter() {
        // sessionMonitor, inherited from the base activity, fills the presenter's PinLogoutTimer
        // parameter, and the remaining helpers are built fresh against this activity.
        return new SettingsPresenterImpl(
                this,
                new NetworkConnectionChecker(this),
                new LoginChecker(this),
                sessionMonitor,
                new BiometricAuthHelper(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            // The presenter answers by calling showSettings, so skipping this on recreation keeps
            // a second SettingsFragment from being added over the restored one.
            presenter.onCreate();
        }
    }

    @Override
    protected void addFragment(Fragment fragment) {
        // Every fragment this class passes here (retry, add token, session expiry, load failure)
        // is committed through SlideFragmentTransaction with a left slide.
        SlideFragmentTransaction transaction = new SlideFragmentTransaction(getSupportFragmentManager(), R.id.fragment_container, fragment, true);
        transaction.animateSlideLeft();
        transaction.commitReplace();
    }

    @Override
    public void onBackPressed() {
        // A SettingsFragment on top means the bottom settings screen is showing, so back opens
        // HomeActivity with a slide-out transition; any other top fragment gets the default back
        // handling.
        if (findTopFragment() instanceof SettingsFragment) {
            startWithSlideIn(new Intent(this, HomeActivity.class), BaseActivity.TransitionType.SLIDE_OUT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void returnToPreviousScreen() {
        // The fragment on top picks the action: a token screen only hides its deleting state, the
        // security screen only dismisses the biometrics loading view, and anything else falls back
        // to the base behaviour.
        Fragment currentFragment = findTopFragment();

        if (currentFragment instanceof TokenView) {
            TokenView view = (TokenView) currentFragment;
            view.hideDeleting();
        } else if (currentFragment instanceof SecuritySettingsFragment) {
            dismissBiometricsLoading();
        } else {
            super.returnToPreviousScreen();
        }
    }

    @Override
    public void showSettings() {
        SettingsFragment fragment = SettingsFragment.newInstance();
        // Added plainly, without an animation and without addToBackStack, unlike the sliding
        // transactions used for the other screens.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void showSecuritySettings() {
        showFragmentAndKeep(SecuritySettingsFragment.newInstance(), SECURITY_SETTINGS_TAG);
    }

    @Override
    public void showTokenList() {
        showFragmentAndKeep(TokenListFragment.newInstance(), TOKEN_LIST_TAG);
    }

    @Override
    public void startSecondActivation() {
        // Opens the activation flow in SECOND_ACTIVATION mode with a slide-in, reached from
        // onActivateRequested through the presenter.
        startWithSlideIn(NewActivationActivity.createIntent(this, ActivationFlow.SECOND_ACTIVATION), BaseActivity.TransitionType.SLIDE_IN);
    }

    /**
     * Returns null when the container holds another fragment or the security screen is not
     * visible, so the two fingerprint setters below drop their update instead of failing.
     */
    private SecuritySettingsFragment findSecuritySettingsFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof SecuritySettingsFragment && fragment.isVisible()) {
            return (SecuritySettingsFragment) fragment;
        } else {
            return null;
        }
    }

    @Override
    public void setFingerprintChecked(boolean checked) {
        SecuritySettingsFragment fragment = findSecuritySettingsFragment();
        if (fragment != null) {
            fragment.setFingerprintChecked(checked);
        }
    }

    @Override
    public void setFingerprintVisible(boolean visible) {
        SecuritySettingsFragment fragment = findSecuritySettingsFragment();
        if (fragment != null) {
            fragment.setFingerprintVisible(visible);
        }
    }

    @Override
    public void onErrorAcknowledged2() {
        // Acknowledging a ThrowableErrorFragment is treated as a back press, so the root check in
        // onBackPressed applies.
        onBackPressed();
    }

    @Override
    public void onScreenResumed() {
        // Each fragment resume makes the presenter re-read fingerprint availability and the stored
        // biometrics setting.
        presenter.onScreenResumed();
    }

    @Override
    public void onRetry() {
        // A retry opens a ServerErrorFragment titled with the general_activations string through
        // the sliding addFragment.
        addFragment(ServerErrorFragment.newInstance(getString(R.string.general_activations)));
    }

    @Override
    public void onSecurityRequested() {
        presenter.onSecurityRequested();
    }

    @Override
    public void onFingerprintToggled(boolean checked) {
        presenter.onFingerprintChanged(checked);
    }

    @Override
    public void onChangePinRequested() {
        presenter.onPinChangeButtonClicked();
    }

    @Override
    public void onTokensEmpty() {
        presenter.onTokensEmpty();
    }

    @Override
    public void onFinishRequested() {
        presenter.onFinishRequested();
    }

    @Override
    public void onActivationsRequested() {
        presenter.onActivationsRequested();
    }

    @Override
    public void onBackRequested() {
        // Routed through onBackPressed, so a request made from the SettingsFragment also leads to
        // HomeActivity.
        onBackPressed();
    }

    @Override
    public void onActivateRequested() {
        presenter.onActivateRequested();
    }

    @Override
    public void onAddTokenRequested() {
        addFragment(ImportantNoticeErrorFragment.newInstance(getString(R.string.general_activations)));
    }

    @Override
    public void onSessionExpired() {
        addFragment(ServerErrorNoticeFragment.newInstance(getString(R.string.general_activations)));
    }

    @Override
    public void onLoadError(Throwable throwable) {
        // Load failures show a ThrowableErrorFragment titled general_error that carries the
        // throwable, and its acknowledgement comes back through onErrorAcknowledged2.
        addFragment(ThrowableErrorFragment.newInstanceWithTitle(R.string.general_error, throwable));
    }
}
