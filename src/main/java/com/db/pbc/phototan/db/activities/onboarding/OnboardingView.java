/*
 * Commands the onboarding presenter issues to swap buttons, advance the pager and leave for home.
 */
package com.db.pbc.phototan.db.activities.onboarding;

import com.db.pbc.phototan.db.mvp.ScreenView;

public interface OnboardingView extends ScreenView {
    void showDoneButton();

    void navigateToHome();

    void showContinueButton();

    void goToNextPage();
}
