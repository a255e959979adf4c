/*
 * Step and exit commands that the activation presenter issues; every show method except
 * showTanStep takes the header subtitle the presenter computed for the flow.
 */
package com.db.pbc.phototan.db.activities.newactivation;

import com.db.pbc.phototan.db.mvp.ScreenView;

public interface NewActivationView extends ScreenView {

    void showSetPinStep(String subtitle);

    void showFullFlowStep(String subtitle);

    void showScannedStep(String subtitle);

    void showSecondActivationStep(String subtitle);

    void showCodeStep(String subtitle);

    void showTanStep();

    void navigateToOnboarding();

    void navigateToHome();
}
