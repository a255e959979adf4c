/*
 * Screen where the user types a new PIN twice and, once it is stored, is offered fingerprint
 * enrolment through a series of dialogs. Focus, text and click events on the two fields and the
 * button become calls on SetPinPresenter. The presenter decides validation and flow, then calls
 * back through the SetPinView methods here to show errors, toggle the button, move focus and open
 * or dismiss dialogs. The presenter comes from createPresenter and is started in onViewCreated,
 * after the listeners exist. The hosting activity must implement SetPinListener, which is told
 * when the flow ends.
 */
package com.db.pbc.phototan.db.ui.activation.setpin;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.auth.settings.BiometricAuthHelper;
import com.db.pbc.phototan.db.binding.SetPinBinding;
import com.db.pbc.phototan.db.activation.ui.HeaderFragment;
import com.db.pbc.phototan.db.ui.fingerprint.BiometricsDialog;
import com.db.pbc.phototan.db.ui.fingerprint.FingerprintEnableLaterDialog;
import com.db.pbc.phototan.db.ui.fingerprint.FingerprintEnableSuccessDialog;
import com.db.pbc.phototan.db.ui.fingerprint.FingerprintLoginFailedDialog;
import com.db.pbc.phototan.db.ui.fingerprint.FingerprintRetryDialog;
import com.db.pbc.phototan.db.utils.UiUtils;
import com.google.android.material.textfield.TextInputLayout;

import dispatch.callbacks.view.listeners.ViewListeners;

public class SetPinFragment extends HeaderFragment<SetPinPresenter> implements SetPinView,
        BiometricsDialog.BiometricsDialogListener {

    /**
     * Request codes passed with setTargetFragment, one for each kind of biometrics dialog.
     */
    private static final int ENABLE_BIOMETRICS_DIALOG_REQUEST_CODE = 1;

    private static final int TRY_AGAIN_BIOMETRICS_DIALOG_REQUEST_CODE = 2;

    private static final int ACTIVATION_SUCCESS_DIALOG_REQUEST_CODE = 3;

    private static final int ACTIVATION_ERROR_DIALOG_REQUEST_CODE = 4;

    /**
     * Fragment-manager tags, one for each kind of dialog, under which the dialogs are shown.
     */
    private static final String ENABLE_BIOMETRICS_DIALOG_TAG = "ENABLE_BIOMETRICS_DIALOG";
    private static final String TRY_AGAIN_BIOMETRICS_DIALOG_TAG = "TRY_AGAIN_BIOMETRICS_DIALOG";
    private static final String ACTIVATION_SUCCESS_BIOMETRICS_DIALOG_TAG = "ACTIVATION_SUCCESS_BIOMETRICS_DIALOG";
    private static final String ACTIVATION_ERROR_BIOMETRICS_DIALOG_TAG = "ACTIVATION_ERROR_BIOMETRICS_DIALOG";

    /**
     * The view fields below are copied from this binding by bindViews on every onCreateView.
     */
    private SetPinBinding binding;
    private TextInputLayout tilEnterPin;
    private TextInputLayout tilRepeatPin;
    private EditText etEnterPin;
    private EditText etRepeatPin;
    private Button btSetPin;
    /**
     * Hosting activity, set in onAttach and set to null in onDetach; finishSetPin calls it.
     */
    private SetPinListener listener;

    /**
     * The subtitle is packed into the arguments by HeaderFragment.subtitleArgs; bindSubtitle later
     * shows it in the header's step text.
     */
    public static SetPinFragment newInstance(final String subtitle) {
        SetPinFragment fragment = new SetPinFragment();
        fragment.setArguments(HeaderFragment.subtitleArgs(subtitle));
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        binding = SetPinBinding.inflate(inflater);
        // bindViews must run before setupListeners, because the listeners are attached to the
        // fields it caches.
        bindViews();
        bindSubtitle(binding.headerSetPin.tvActivationStep);
        setupListeners();
        return binding.getRoot();
    }

    private void setupListeners() {
        // Focus changes on the first field go to the presenter. It clears both fields when focus
        // arrives and shows the short-PIN error when focus leaves with fewer than 6 characters.
        ViewListeners.setOnFocusChangeListener(etEnterPin, (view, hasFocus) -> onEnterPinFocusChanged(hasFocus));
        // Each field gets its own watcher; the repeat watcher makes the presenter check both
        // fields, since the button state depends on both.
        etEnterPin.addTextChangedListener(new EnterPinWatcher(this));
        etRepeatPin.addTextChangedListener(new RepeatPinWatcher(this));
        ViewListeners.setOnClickListener(btSetPin, button -> onSetPinClicked());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starting the presenter focuses the first PIN field and opens the keyboard, so it waits
        // until the view and the listeners exist.
        presenter.start();
    }

    @Override
    protected SetPinPresenter createPresenter() {
        // The presenter gets this fragment as its view and a BiometricAuthHelper built on the
        // hosting activity.
        return new SetPinPresenterImpl(this, new BiometricAuthHelper(requireActivity()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This listener comes from the context, so the activity, not a parent fragment, must
        // implement SetPinListener.
        if (!(context instanceof SetPinListener)) {
            throw new IllegalStateException("Activity must implement SetPinFragmentListener");
        }
        listener = (SetPinListener) context;
    }

    private void bindViews() {
        tilEnterPin = binding.tilEnterPin;
        tilRepeatPin = binding.tilRepeatPin;
        etEnterPin = binding.etEnterPin;
        etRepeatPin = binding.etRepeatPin;
        btSetPin = binding.btSetPin;
    }

    /**
     * Reads the field's current text as a plain String for the presenter.
     */
    private String getTextOf(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * The presenter saves the PIN only when both strings are equal; otherwise it shows the
     * not-identical error on the repeat field.
     */
    private void onSetPinClicked() {
        presenter.submitPin(getTextOf(etEnterPin), getTextOf(etRepeatPin));
    }

    private void onEnterPinFocusChanged(final boolean hasFocus) {
        presenter.onPinFocusChanged(hasFocus, getTextOf(etEnterPin));
    }

    public void onEnterPinTextChanged(Editable s) {
        notifyEnterPinChanged(s);
    }

    public void onRepeatPinTextChanged(Editable s) {
        notifyRepeatPinChanged(s);
    }

    private void notifyEnterPinChanged(Editable enterPin) {
        presenter.onEnterPinChanged(enterPin.toString());
    }

    private void notifyRepeatPinChanged(Editable repeatPin) {
        // The repeat text from the watcher goes with the first field's current text. The button
        // can then be enabled only when both have at least 6 characters and the first is not weak.
        presenter.validatePins(getTextOf(etEnterPin), repeatPin.toString());
    }

    /**
     * Setting the text fires both watchers with empty strings. The first clears the enter-PIN
     * error; the second disables the button and clears the repeat error.
     */
    @Override
    public void clearPins() {
        etEnterPin.setText("");
        etRepeatPin.setText("");
    }

    @Override
    public void disableSetButton() {
        btSetPin.setEnabled(false);
    }

    @Override
    public void showEnableBiometricsDialog() {
        // Each show method builds a new dialog and targets it at this fragment, which implements
        // BiometricsDialogListener through onConfirmed and onCancelled.
        BiometricsDialog dialog = FingerprintEnableLaterDialog.newInstance();
        dialog.setTargetFragment(this, ENABLE_BIOMETRICS_DIALOG_REQUEST_CODE);
        dialog.show(getParentFragmentManager(), ENABLE_BIOMETRICS_DIALOG_TAG);
    }

    @Override
    public void showTryAgainBiometricsDialog() {
        BiometricsDialog dialog = FingerprintRetryDialog.newInstance();
        dialog.setTargetFragment(this, TRY_AGAIN_BIOMETRICS_DIALOG_REQUEST_CODE);
        dialog.show(getParentFragmentManager(), TRY_AGAIN_BIOMETRICS_DIALOG_TAG);
    }

    @Override
    public void showActivationSuccessDialog() {
        BiometricsDialog dialog = FingerprintEnableSuccessDialog.newInstance();
        dialog.setTargetFragment(this, ACTIVATION_SUCCESS_DIALOG_REQUEST_CODE);
        dialog.show(getParentFragmentManager(), ACTIVATION_SUCCESS_BIOMETRICS_DIALOG_TAG);
    }

    @Override
    public void showActivationErrorDialog() {
        BiometricsDialog dialog = FingerprintLoginFailedDialog.newInstance();
        dialog.setTargetFragment(this, ACTIVATION_ERROR_DIALOG_REQUEST_CODE);
        dialog.show(getParentFragmentManager(), ACTIVATION_ERROR_BIOMETRICS_DIALOG_TAG);
    }

    @Override
    public void dismissDialogs() {
        // Dismisses every dialog fragment in the parent manager, not only the four opened here.
        for (Fragment fragment : getParentFragmentManager().getFragments()) {
            if (fragment instanceof androidx.fragment.app.DialogFragment) {
                ((androidx.fragment.app.DialogFragment) fragment).dismiss();
            }
        }
    }

    @Override
    public void showPinSimpleError() {
        // Shown by the presenter when isWeakPin flags a first PIN of at least 6 characters.
        tilEnterPin.setError(getString(R.string.set_pin_error_simple));
    }

    @Override
    public void showPinShortError() {
        // Shown when the first field loses focus while it holds fewer than 6 characters.
        tilEnterPin.setError(getString(R.string.set_pin_error_short));
    }

    @Override
    public void showPinNotIdenticalError() {
        // Mismatch errors go on the repeat field's layout, while weak and short errors go on the
        // first field's.
        tilRepeatPin.setError(getString(R.string.set_pin_error_not_identical));
    }

    @Override
    public void enableSetButton() {
        btSetPin.setEnabled(true);
    }

    @Override
    public void finishSetPin() {
        // Hands control to the hosting activity. This happens after biometrics are skipped or
        // cancelled, or straight after saving when no fingerprint sensor is available.
        listener.onPinSetFinished();
    }

    @Override
    public void hideKeyboard() {
        // requireView throws if the view has already been destroyed.
        UiUtils.hideKeyboard(requireView());
    }

    @Override
    public void focusEnterPin() {
        etEnterPin.requestFocus();
        // Only this focus method opens the keyboard; focusRepeatPin just moves focus, so the
        // keyboard stays up as typing goes on.
        UiUtils.showKeyboard(etEnterPin);
    }

    @Override
    public void clearEnterPinError() {
        // Turning the error state off removes the message set by setError; the next setError shows
        // a message again.
        tilEnterPin.setErrorEnabled(false);
    }

    @Override
    public void focusRepeatPin() {
        etRepeatPin.requestFocus();
    }

    @Override
    public void clearRepeatPinError() {
        tilRepeatPin.setErrorEnabled(false);
    }

    /**
     * Confirming the dialog means skipping biometrics: open dialogs are dismissed and the flow
     * ends without enrolment.
     */
    @Override
    public void onConfirmed() {
        presenter.skipBiometrics();
    }

    /**
     * Cancelling stops the sensor and still ends the flow.
     */
    @Override
    public void onCancelled() {
        presenter.cancelBiometrics();
    }

    @Override
    public void onDestroyView() {
        // The binding is released before the view is torn down, so it does not outlive the view.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by the hosting activity; onPinSetFinished is how the flow leaves this screen.
     */
    public interface SetPinListener {

        void onPinSetFinished();
    }
}
