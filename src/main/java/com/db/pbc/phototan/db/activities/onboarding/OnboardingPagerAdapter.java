/*
 * Supplies the onboarding pager with one page fragment per OnboardingPage constant, built from the
 * position alone. FragmentStateAdapter creates these fragments on demand and may recreate them, so
 * each page depends only on its index.
 */
package com.db.pbc.phototan.db.activities.onboarding;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.db.pbc.phototan.db.onboarding2.OnboardingPage;
import com.db.pbc.phototan.db.onboarding2.OnboardingPageFragment;

public class OnboardingPagerAdapter extends FragmentStateAdapter {

    public OnboardingPagerAdapter(final FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public int getItemCount() {
        // The count follows the enum, so pager positions run from 0 to the last OnboardingPage
        // ordinal.
        return OnboardingPage.values().length;
    }

    @Override
    public Fragment createFragment(final int position) {
        return OnboardingPageFragment.newInstance(position);
    }
}
