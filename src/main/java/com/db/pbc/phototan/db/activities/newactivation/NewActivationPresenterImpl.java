/*
 * Drives the activation wizard as a state machine keyed only on the flow fixed at launch. start
 * routes to the first step, and each fragment callback picks the next step and its header
 * subtitle. No step index is stored: each subtitle is recomputed from the flow, so the scan step
 * is step 1 of 2 in SECOND_ACTIVATION but step 2 of 5 in FULL_FLOW. The final callback,
 * onActivationSuccess, leaves for home or onboarding depending on the stored onboarding flag.
 */
package com.db.pbc.phototan.db.activities.newactivation;

import com.db.pbc.phototan.db.mvp.BasePresenter;
import com.db.pbc.phototan.db.onboarding.OnboardingPreferences;

public class NewActivationPresenterImpl extends BasePresenter<NewActivationView> implements NewActivationPresenter {
    private final ActivationFlow activationFlow;
    private final HeaderSubtitleProvider headerSubtitleProvider;
    private final OnboardingPreferences onboardingStorage;

    public NewActivationPresenterImpl(final NewActivationView view, final ActivationFlow activationFlow, final HeaderSubtitleProvider headerSubtitleProvider, final OnboardingPreferences onboardingStorage) {
        super(view);

        this.activationFlow = activationFlow;
        this.headerSubtitleProvider = headerSubtitleProvider;
        this.onboardingStorage = onboardingStorage;
    }

    /**
     * Reached after FULL_FLOW's welcome step, where showSetPinOnly numbers the PIN step 1 of 5.
     */
    @Override
    public void onWelcomeStart() {
        showSetPinOnly();
    }

    /**
     * Both second-activation flows leave for home; every other flow goes to the push step,
     * numbered 4 of 5, or 2 of 3 for SET_PIN_ONLY.
     */
    @Override
    public void onBackRequested() {
        if (isSecondActivation()) {
            view.navigateToHome();
        } else {
            showPinSetup();
        }
    }

    /**
     * SET_PIN_ONLY moves on to the push step as step 2 of 3; any other flow goes to the scan step,
     * which in FULL_FLOW is step 2 of 5.
     */
    @Override
    public void onPinSetFinished() {
        if (activationFlow == ActivationFlow.SET_PIN_ONLY) {
            showPinSetup();
        } else {
            showSecondActivation();
        }
    }

    @Override
    public void onScanFinished() {
        showScannedFlow();
    }

    /**
     * After a login error the wizard returns to the scan step rather than staying on login, using
     * that flow's scan numbering.
     */
    @Override
    public void onLoginErrorDismissed() {
        showSecondActivation();
    }

    /**
     * The success fragment's subtitle uses the total as both numbers: 3 of 3 for SET_PIN_ONLY and
     * 5 of 5 for every other flow.
     */
    @Override
    public void onActivationComplete() {
        view.showCodeStep(getPinSubtitle());
    }

    /**
     * Onboarding is shown only while its stored flag is unset; OnboardingPresenterImpl sets that
     * flag when the done button is clicked.
     */
    @Override
    public void onActivationSuccess() {
        if (onboardingStorage.isOnboardingShown()) {
            view.navigateToHome();
        } else {
            view.navigateToOnboarding();
        }
    }

    @Override
    public void start() {
        routeByFlow();
    }

    private void routeByFlow() {
        // A null flow throws NullPointerException at the switch itself, before any case is chosen;
        // FULL_FLOW starts on the welcome screen with no subtitle.
        switch (activationFlow) {
            case SET_PIN_ONLY:
                showSetPinOnly();
                break;
            case FULL_FLOW:
                view.showTanStep();
                break;
            case SECOND_ACTIVATION:
                showSecondActivation();
                break;
            case SECOND_ACTIVATION_SCANNED:
                showScannedFlow();
                break;
            default:
                throw new IllegalStateException("Unexpected activation flow type: " + activationFlow);
        }
    }

    private void showScannedFlow() {
        view.showScannedStep(getScannedSubtitle());
    }

    /**
     * The login step is step 2 of 2 in both second-activation flows, and step 3 of 5 when reached
     * through FULL_FLOW's scan step.
     */
    private String getScannedSubtitle() {
        if (isSecondActivation()) {
            return headerSubtitleProvider.getStepSubtitle(
                    ActivationFlow.STEP_TWO,
                    ActivationFlow.ALL_STEPS_SECOND_ACTIVATION
            );
        } else {
            return headerSubtitleProvider.getStepSubtitle(
                    ActivationFlow.STEP_THREE,
                    ActivationFlow.ALL_STEPS_FULL_FLOW
            );
        }
    }

    private void showPinSetup() {
        view.showFullFlowStep(getPinSetupSubtitle());
    }

    private String getPinSetupSubtitle() {
        if (activationFlow == ActivationFlow.SET_PIN_ONLY) {
            return headerSubtitleProvider.getStepSubtitle(
                    ActivationFlow.STEP_TWO,
                    ActivationFlow.ALL_STEPS_SET_PIN_ONLY
            );
        } else {
            return headerSubtitleProvider.getStepSubtitle(
                    ActivationFlow.STEP_FOUR,
                    ActivationFlow.ALL_STEPS_FULL_FLOW
            );
        }
    }

    private void showSecondActivation() {
        view.showSecondActivationStep(getSecondActivationSubtitle());
    }

    private String getSecondActivationSubtitle() {
        if (isSecondActivation()) {
            return headerSubtitleProvider.getStepSubtitle(
                    ActivationFlow.STEP_ONE,
                    ActivationFlow.ALL_STEPS_SECOND_ACTIVATION
            );
        } else {
            return headerSubtitleProvider.getStepSubtitle(
                    ActivationFlow.STEP_TWO,
                    ActivationFlow.ALL_STEPS_FULL_FLOW
            );
        }
    }

    private void showSetPinOnly() {
        view.showSetPinStep(getStepOneSubtitle());
    }

    /**
     * Both branches number this step 1; only the total differs, 3 for SET_PIN_ONLY and 5
     * otherwise.
     */
    private String getStepOneSubtitle() {
        if (activationFlow == ActivationFlow.SET_PIN_ONLY) {
            return headerSubtitleProvider.getStepSubtitle(
                    ActivationFlow.STEP_ONE,
                    ActivationFlow.ALL_STEPS_SET_PIN_ONLY
            );
        } else {
            return headerSubtitleProvider.getStepSubtitle(
                    ActivationFlow.STEP_ONE,
                    ActivationFlow.ALL_STEPS_FULL_FLOW
            );
        }
    }

    private String getPinSubtitle() {
        final int steps = activationFlow == ActivationFlow.SET_PIN_ONLY
                ? ActivationFlow.ALL_STEPS_SET_PIN_ONLY
                : ActivationFlow.ALL_STEPS_FULL_FLOW;
        return headerSubtitleProvider.getStepSubtitle(steps, steps);
    }

    /**
     * Both second-activation variants count as one case for subtitle numbering and for back
     * navigation.
     */
    private boolean isSecondActivation() {
        return activationFlow == ActivationFlow.SECOND_ACTIVATION
                || activationFlow == ActivationFlow.SECOND_ACTIVATION_SCANNED;
    }
}
