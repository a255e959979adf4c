/*
 * Screen that checks the PIN, with its own layout that adds an optional fingerprint switch. A
 * boolean argument set by newInstance decides in onViewCreated whether that switch is shown. A
 * footer click reports onForgotPin and a switch click reports onFingerprintRequested, both through
 * actionListener. The methods that touch the PIN field are overridden so that they use this
 * class's own binding.
 */
package com.db.pbc.phototan.db.pin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.binding.PinCheckHomeFragmentBinding;
import com.db.pbc.phototan.db.utils.UiUtils;

import dispatch.callbacks.view.listeners.ViewListeners;

public class CheckPinFragment extends PinFragment {

    /**
     * Bundle key for the fingerprint flag; arguments are kept by the framework, so the flag
     * survives the fragment being recreated.
     */
    public static final String ARG_FINGERPRINT_AVAILABLE = "arg_fingerprint_available";
    /**
     * Assigned in createBinding, which PinFragment.onCreateView calls, so it is ready before
     * onViewCreated and bindViews run; set to null again in onDestroyView.
     */
    private PinCheckHomeFragmentBinding binding;

    /**
     * Runs from a posted runnable, which may execute after the view is destroyed, hence the null
     * check.
     */
    private void showKeyboardNow() {
        if (binding != null) {
            UiUtils.showKeyboard(binding.etPin);
        }
    }

    private void onFingerprintClick(View view) {
        actionListener.onFingerprintRequested();
    }

    public static CheckPinFragment newInstance(boolean hasFluidAuthFingerprint) {
        CheckPinFragment fragment = new CheckPinFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FINGERPRINT_AVAILABLE, hasFluidAuthFingerprint);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both shows the switch and attaches its click handler, so a hidden switch never has a
     * handler.
     */
    private void showFingerprintButton() {
        binding.incSwitchFingerprint.getRoot().setVisibility(View.VISIBLE);
        ViewListeners.setOnClickListener(binding.incSwitchFingerprint.getRoot(), this::onFingerprintClick);
    }

    @Override
    protected void onFooterClicked() {
        actionListener.onForgotPin();
    }

    @Override
    protected int getFooterRes() {
        return R.string.pin_forgot_footer;
    }

    /**
     * Does the same three steps as the base version but on this layout's views; the header title
     * still comes from the default getTitleRes.
     */
    @Override
    protected void bindViews() {
        bindHeader(binding.headerPin);
        bindTitleAndButtons(binding.tvTitle, binding.tvSubtitle, binding.tvCancel);
        bindPinField(binding.etPin);
    }

    @Override
    public void requestPinFocus() {
        binding.etPin.post(this::showKeyboardNow);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super restores any saved PIN and calls bindViews before the fingerprint switch is
        // considered.
        super.onViewCreated(view, savedInstanceState);

        // the fragment arguments decide whether the fingerprint switch is offered
        Bundle args = getArguments();
        // Missing arguments count as false; for example, newInstance(true) shows the switch, while
        // a plain constructor call leaves it hidden.
        boolean hasFingerprint = args != null && args.getBoolean(ARG_FINGERPRINT_AVAILABLE);
        if (hasFingerprint) {
            showFingerprintButton();
        }
    }

    @Override
    protected int getHeaderRes() {
        return R.string.check_pin_header_home;
    }

    @Override
    protected ViewBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        // Keeps the inflated binding in this class's field before handing it to the base class,
        // which binds the shared PIN views on the same root.
        binding = PinCheckHomeFragmentBinding.inflate(inflater, container, false);
        return binding;
    }

    @Override
    public void onDestroyView() {
        // This clears only the subclass binding; super.onDestroyView then clears the base binding.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void hideKeyboard() {
        UiUtils.hideKeyboard(binding.etPin);
    }

    @Override
    public void onDetach() {
        // Clears actionListener, which the base onDetach leaves set, then lets super restore the
        // toolbar and clear valueListener.
        actionListener = null;
        super.onDetach();
    }

    @Override
    public void clearPin() {
        binding.etPin.getText().clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, which has already posted a focus request of its own.
        binding.etPin.post(binding.etPin::requestFocus);
    }
}
