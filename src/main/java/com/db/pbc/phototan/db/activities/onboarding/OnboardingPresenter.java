/*
 * User events from the onboarding screen: button clicks and the newly selected page position.
 */
package com.db.pbc.phototan.db.activities.onboarding;

import com.db.pbc.phototan.db.mvp.Presenter;

public interface OnboardingPresenter extends Presenter {
    void onDoneClicked();

    void onPageSelected(int position);

    void onContinueClicked();
}
