/*
 * Reacts to onboarding events. continue advances the pager, the done button is offered only on
 * PAGE_4's position, and done records the flag that sends later activations straight to home.
 */
package com.db.pbc.phototan.db.activities.onboarding;

import com.db.pbc.phototan.db.mvp.BasePresenter;
import com.db.pbc.phototan.db.onboarding.OnboardingPreferences;
import com.db.pbc.phototan.db.onboarding2.OnboardingPage;

public class OnboardingPresenterImpl extends BasePresenter<OnboardingView> implements OnboardingPresenter {
    private final OnboardingPreferences onboardingStorage;

    public OnboardingPresenterImpl(OnboardingView view, OnboardingPreferences onboardingStorage) {
        super(view);
        this.onboardingStorage = onboardingStorage;
    }

    @Override
    public void onDoneClicked() {
        // The flag is stored before navigating, so reaching home from here always leaves it set.
        onboardingStorage.setOnboardingShown();
        view.navigateToHome();
    }

    @Override
    public void onPageSelected(int position) {
        // Pager positions equal OnboardingPage ordinals because the adapter counts values(), so
        // done appears only on PAGE_4's page and continue appears on every other page.
        if (position == OnboardingPage.PAGE_4.ordinal()) {
            view.showDoneButton();
        } else {
            view.showContinueButton();
        }
    }

    @Override
    public void onContinueClicked() {
        view.goToNextPage();
    }
}
