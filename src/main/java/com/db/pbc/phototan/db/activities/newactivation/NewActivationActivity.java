/*
 * Hosts the activation wizard as a single fragment container whose content is swapped each time
 * the presenter calls one of the view's show methods. Each fragment reports back through a
 * listener interface that this activity implements by forwarding straight to the presenter, so
 * every step decision lives in the presenter. The flow must be put in the launch intent through
 * createIntent, because createPresenter reads it back from there. presenter.start runs only after
 * super.onCreate, and the last step leaves for onboarding or home.
 */
package com.db.pbc.phototan.db.activities.newactivation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.activities.home.HomeActivity;
import com.db.pbc.phototan.db.activities.onboarding.OnboardingActivity;
import com.db.pbc.phototan.db.base.BaseActivity.TransitionType;
import com.db.pbc.phototan.db.binding.GenericActivityBinding;
import com.db.pbc.phototan.db.mvp.BaseActivity;
import com.db.pbc.phototan.db.onboarding.OnboardingPreferences;
import com.db.pbc.phototan.db.activation.ui.login.LoginFragment;
import com.db.pbc.phototan.db.push.activation.PushActivationFragment;
import com.db.pbc.phototan.db.scan.ScanFragment;
import com.db.pbc.phototan.db.ui.activation.setpin.SetPinFragment;
import com.db.pbc.phototan.db.activation.success.ActivationSuccessFragment;
import com.db.pbc.phototan.db.ui.navigation.SlideFragmentTransaction;
import com.db.pbc.phototan.db.welcome.WelcomeFragment;

public class NewActivationActivity extends BaseActivity<NewActivationPresenter>
        implements NewActivationView,
        WelcomeFragment.WelcomeListener,
        SetPinFragment.SetPinListener,
        ScanFragment.ScanListener,
        LoginFragment.LoginListener,
        PushActivationFragment.PushActivationListener,
        ActivationSuccessFragment.ActivationSuccessListener {

    /**
     * Extra key shared by createIntent and createPresenter; both must use it or the flow read back
     * is null.
     */
    private static final String ACTIVATION_FLOW_KEY = "ACTIVATION_FLOW";

    /**
     * Stores the enum as a Serializable extra, which is the form createPresenter casts back to
     * ActivationFlow.
     */
    public static Intent createIntent(
            final Context context,
            final ActivationFlow activationFlow) {
        return new Intent(context, NewActivationActivity.class)
                .putExtra(ACTIVATION_FLOW_KEY, activationFlow);
    }

    /**
     * Replaces whatever fragment_container holds with the given fragment through the slide
     * transaction.
     */
    private void replaceFragment(final Fragment fragment) {
        final FragmentManager fragmentManager = getSupportFragmentManager();

        // The last argument is false only while the manager holds no fragments, so the very first
        // step is committed with false and every later step with true.
        final SlideFragmentTransaction fragmentReplacer = new SlideFragmentTransaction(
                fragmentManager,
                R.id.fragment_container,
                fragment,
                !fragmentManager.getFragments().isEmpty()
        );
        fragmentReplacer.commitReplace();
    }

    /**
     * Returns true to skip the base activity's lock handling on this screen.
     */
    @Override
    protected boolean shouldSkipLock() {
        return true;
    }

    @Override
    protected ViewBinding createViewBinding() {
        return GenericActivityBinding.inflate(getLayoutInflater());
    }

    /**
     * System back is swallowed, so back within the wizard comes only through a fragment's
     * onBackRequested, which the presenter routes.
     */
    @Override
    public void onBackPressed() {
        // no-op
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.start();
    }

    /**
     * The listener callbacks below do no work of their own: each one forwards to the presenter
     * method of the same name.
     */
    @Override
    public void onWelcomeStart() {
        presenter.onWelcomeStart();
    }

    @Override
    public void onBackRequested() {
        presenter.onBackRequested();
    }

    @Override
    public void onPinSetFinished() {
        presenter.onPinSetFinished();
    }

    @Override
    public void onScanFinished() {
        presenter.onScanFinished();
    }

    @Override
    public void onLoginErrorDismissed() {
        presenter.onLoginErrorDismissed();
    }

    @Override
    public void onActivationSuccess() {
        presenter.onActivationSuccess();
    }

    @Override
    public void onActivationComplete() {
        presenter.onActivationComplete();
    }


    /**
     * The show methods map steps to fragments by what they create, not by name: showFullFlowStep
     * shows PushActivationFragment, showScannedStep shows LoginFragment, showSecondActivationStep
     * shows ScanFragment and showCodeStep shows ActivationSuccessFragment.
     */
    @Override
    public void showSetPinStep(final String subtitle) {
        replaceFragment(SetPinFragment.newInstance(subtitle));
    }

    @Override
    public void showFullFlowStep(final String subtitle) {
        replaceFragment(PushActivationFragment.newInstance(subtitle));
    }

    @Override
    public void showScannedStep(final String subtitle) {
        replaceFragment(LoginFragment.newInstance(subtitle));
    }

    @Override
    public void showSecondActivationStep(final String subtitle) {
        replaceFragment(ScanFragment.newInstance(subtitle));
    }

    @Override
    public void showCodeStep(final String subtitle) {
        replaceFragment(ActivationSuccessFragment.newInstance(subtitle));
    }

    /**
     * The only step shown without a subtitle; the presenter answers onWelcomeStart from this
     * fragment with the set-PIN step.
     */
    @Override
    public void showTanStep() {
        replaceFragment(WelcomeFragment.newInstance());
    }

    /**
     * Both exits start the next activity with the same slide-in transition; the presenter picks
     * between them after success.
     */
    @Override
    public void navigateToOnboarding() {
        startWithSlideIn(new Intent(this, OnboardingActivity.class), TransitionType.SLIDE_IN);
    }

    @Override
    public void navigateToHome() {
        startWithSlideIn(new Intent(this, HomeActivity.class), TransitionType.SLIDE_IN);
    }

    /**
     * Wires the presenter with this activity as view, the flow from the intent, and subtitle and
     * onboarding helpers built on this Context.
     */
    @Override
    protected NewActivationPresenter createPresenter() {
        // A missing extra yields null here, and the presenter's start then throws
        // NullPointerException at its switch.
        final ActivationFlow activationFlow = (ActivationFlow) getIntent().getSerializableExtra(
                ACTIVATION_FLOW_KEY);
        return new NewActivationPresenterImpl(
                this,
                activationFlow,
                new HeaderSubtitleProvider(this),
                new OnboardingPreferences(this)
        );
    }
}
