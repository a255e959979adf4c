/*
 * Shows the onboarding pages in a ViewPager2 with a tab indicator and a pair of continue and done
 * buttons. Page changes and button clicks go to the presenter. It answers by swapping which button
 * is visible, advancing the pager, or, on done, storing that onboarding was seen and opening home.
 * setupButtons and setupPager read the binding field that createViewBinding assigns, so they run
 * only after super.onCreate.
 */
package com.db.pbc.phototan.db.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.db.pbc.phototan.db.activities.home.HomeActivity;
import com.db.pbc.phototan.db.base.BaseActivity.TransitionType;
import com.db.pbc.phototan.db.binding.OnboardingActivityBinding;
import com.db.pbc.phototan.db.mvp.BaseActivity;
import com.db.pbc.phototan.db.onboarding.OnboardingPreferences;
import com.google.android.material.tabs.TabLayoutMediator;

import dispatch.callbacks.view.listeners.ViewListeners;

public class OnboardingActivity extends BaseActivity<OnboardingPresenter> implements OnboardingView {

    /**
     * createViewBinding is the only place this is set; the setup methods read the views from it.
     */
    private OnboardingActivityBinding binding;
    private ViewPager2              viewPager;
    private Button                  btContinue;
    private Button                  btDone;

    @Override
    protected boolean shouldSkipLock() {
        return true;
    }

    @Override
    protected ViewBinding createViewBinding() {
        binding = OnboardingActivityBinding.inflate(getLayoutInflater());
        return binding;
    }

    /**
     * Back is ignored, so the done button is the only way off this screen.
     */
    @Override
    public void onBackPressed() {
        // no-op
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The buttons are assigned first because the page callback registered in setupPager
        // reaches them through the presenter.
        setupButtons();
        setupPager();
    }

    @Override
    protected OnboardingPresenter createPresenter() {
        return new OnboardingPresenterImpl(this, new OnboardingPreferences(this));
    }

    private void setupButtons() {
        btContinue = binding.btContinue;
        btDone = binding.btDone;

        // Clicks are wired through ViewListeners, not setOnClickListener.
        ViewListeners.setOnClickListener(btContinue, this::onContinueClick);
        ViewListeners.setOnClickListener(btDone, this::onDoneClick);
    }

    /**
     * The View argument is unused; both click handlers only notify the presenter.
     */
    private void onDoneClick(final View ignored) {
        presenter.onDoneClicked();
    }

    private void onContinueClick(final View ignored) {
        presenter.onContinueClicked();
    }

    private void setupPager() {
        viewPager = binding.viewPager;
        final OnboardingPagerAdapter adapter = new OnboardingPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Every selected page, whether reached by swiping or by goToNextPage, is reported so the
        // presenter can pick the button for it.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(final int position) {
                super.onPageSelected(position);
                presenter.onPageSelected(position);
            }
        });

        // The tab configurer is empty, so tabs get no text or icon and only mirror the pager
        // position.
        final TabLayoutMediator mediator = new TabLayoutMediator(
                binding.tabLayout, viewPager,
                (tab, position) -> {
                }
        );
        mediator.attach();
    }

    /**
     * Advances one page; ViewPager2 clamps an index past the last page to the last item.
     */
    @Override
    public void goToNextPage() {
        final int currentPosition = viewPager.getCurrentItem();
        viewPager.setCurrentItem(currentPosition + 1);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden button keeps its space and the layout does
     * not shift when they swap.
     */
    @Override
    public void showDoneButton() {
        btDone.setVisibility(View.VISIBLE);
        btContinue.setVisibility(View.INVISIBLE);
    }

    @Override
    public void navigateToHome() {
        startWithSlideIn(new Intent(this, HomeActivity.class), TransitionType.SLIDE_IN);
    }

    @Override
    public void showContinueButton() {
        btContinue.setVisibility(View.VISIBLE);
        btDone.setVisibility(View.INVISIBLE);
    }
}
