/*
 * Base for every PIN entry screen. A subclass inflates its layout in createBinding and names its
 * header and footer strings. onCreateView binds the shared PIN views onto that root, and
 * onViewCreated restores any saved PIN before bindViews wires the header, texts, buttons and
 * field. onAttach takes the required PinValueListener and the optional PinActionListener from the
 * host and may hide the toolbar, which onDetach restores. Every edit of the field is passed to
 * valueListener, and the current text is saved across recreation.
 */
package com.db.pbc.phototan.db.pin;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.binding.PinCheckFragmentBinding;
import com.db.pbc.phototan.db.utils.UiUtils;
import com.db.pbc.phototan.db.views.Header;

import dispatch.callbacks.view.listeners.ViewListeners;

public abstract class PinFragment extends Fragment {

    private static final String PIN_VALUE_KEY = "PIN_VALUE";
    /**
     * Remains null unless the host implements PinActionListener; only subclasses call it.
     */
    protected PinActionListener actionListener;
    /**
     * Required: onAttach throws without it, and onDetach clears it. It receives each text change
     * and every cancel.
     */
    protected PinValueListener valueListener;
    /**
     * Bound onto the root that the subclass returns, so it is valid only from onCreateView until
     * onDestroyView.
     */
    private PinCheckFragmentBinding binding;
    /**
     * Defaults to true and is only stored and exposed through isKeyboardShownAllowed.
     */
    private boolean canBeKeyboardShown = true;
    /**
     * Holds the toolbar visibility captured in onAttach so that onDetach can put it back.
     */
    private boolean isUpButtonVisible;
    /**
     * Null on first creation; holds the saved text after recreation until bindPinField puts it
     * into the field.
     */
    private String pin = null;

    private void onFooterClick(View view) {
        onFooterClicked();
    }

    private void onCancelClick(View view) {
        onCancelClicked();
    }

    /**
     * Does nothing by default; CheckPinFragment and ForgotPinFragment override it.
     */
    protected void onFooterClicked() {
    }

    public void onCancelClicked() {
        valueListener.onPinCancelled();
    }

    public void setCanBeKeyboardShown(boolean canBeKeyboardShown) {
        this.canBeKeyboardShown = canBeKeyboardShown;
    }

    /**
     * The up button is enabled only when hasUpButton is true, and its click cancels just as the
     * cancel button does.
     */
    public void bindHeader(Header header) {
        if (hasUpButton()) {
            header.setButtonsVisible(true);
            header.setLeftButtonListener(this::onUpClick);
        }
        header.setHeaderText(getString(getTitleRes()));
    }

    private void showKeyboardNow() {
        if (binding != null) {
            UiUtils.showKeyboard(binding.etPin);
        }
    }

    /**
     * The restored text is set before the watcher is added, so it is not reported to
     * valueListener. The cursor then moves to the end of the text.
     */
    public void bindPinField(EditText etPin) {
        etPin.setText(pin);
        etPin.setSelection(etPin.length());
        etPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Passes the whole current text, not the change; typing 1 then 2 reports "1" and
                // then "12".
                valueListener.onPinChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void onUpClick(View view) {
        valueListener.onPinCancelled();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // remember the toolbar state so it can be restored when the fragment is detached
        if (context instanceof AppCompatActivity && shouldHandleUpButton()) {
            isUpButtonVisible = UiUtils.isToolbarVisible(getActivity());
            UiUtils.hideToolbar(getActivity());
        }

        if (context instanceof PinActionListener) {
            actionListener = (PinActionListener) context;
        }

        // Throws during attach if the host lacks PinValueListener, so the text and cancel
        // callbacks always have a target.
        if (!(context instanceof PinValueListener)) {
            throw new IllegalStateException("Activity need to implement OnPinValueChangedListener");
        } else {
            valueListener = (PinValueListener) context;
        }
    }

    /**
     * In the default bindViews, tvFooter receives the subtitle view, so tapping the subtitle calls
     * onFooterClicked.
     */
    public void bindTitleAndButtons(TextView tvTitle, TextView tvFooter, TextView btCancel) {
        tvTitle.setText(getHeaderRes());
        tvFooter.setText(getFooterRes());

        ViewListeners.setOnClickListener(tvFooter, this::onFooterClick);
        ViewListeners.setOnClickListener(btCancel, this::onCancelClick);
    }

    protected void bindViews() {
        bindHeader(binding.headerPin);
        bindTitleAndButtons(binding.tvTitle, binding.tvSubtitle, binding.tvCancel);
        bindPinField(binding.etPin);
    }

    /**
     * ChangePinFragment returns false, so the toolbar is neither hidden on attach nor restored on
     * detach.
     */
    protected boolean shouldHandleUpButton() {
        return true;
    }

    public void requestPinFocus() {
        // Posting defers the keyboard until the view can take it; showKeyboardNow checks for a
        // binding that was cleared in the meantime.
        binding.etPin.post(this::showKeyboardNow);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass root must contain every view that PinCheckFragmentBinding needs, or bind
        // fails.
        ViewBinding contentBinding = createBinding(inflater, container);
        // every PIN layout shares the common PIN views, so bind them on the created root
        binding = PinCheckFragmentBinding.bind(contentBinding.getRoot());
        return contentBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            // Must run before bindViews, because bindPinField reads pin to refill the field.
            pin = savedInstanceState.getString(PIN_VALUE_KEY);
        }
        bindViews();
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    public void hideKeyboard() {
        UiUtils.hideKeyboard(binding.etPin);
    }

    @Override
    public void onDetach() {
        if (shouldHandleUpButton()) {
            // Puts back the visibility that onAttach saved.
            UiUtils.setToolbarVisible(getActivity(), isUpButtonVisible);
        }

        valueListener = null;
        super.onDetach();
    }

    public void clearPin() {
        binding.etPin.getText().clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so that focus is requested once the view is ready to take it.
        binding.etPin.post(binding.etPin::requestFocus);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the entered PIN so it can be restored after the fragment is recreated; without a
        // view, the last restored value is kept.
        if (binding != null) {
            // While a view exists, the live field text is saved; otherwise the last restored value
            // is saved again.
            outState.putString(PIN_VALUE_KEY, binding.etPin.getText().toString());
        } else {
            outState.putString(PIN_VALUE_KEY, pin);
        }
    }

    public boolean isKeyboardShownAllowed() {
        return canBeKeyboardShown;
    }

    protected int getTitleRes() {
        return R.string.general_pin;
    }

    protected abstract int getFooterRes();

    protected abstract int getHeaderRes();

    protected abstract ViewBinding createBinding(LayoutInflater inflater, ViewGroup container);

    /**
     * False by default; SetPinConfirmFragment turns it on.
     */
    public boolean hasUpButton() {
        return false;
    }
}
