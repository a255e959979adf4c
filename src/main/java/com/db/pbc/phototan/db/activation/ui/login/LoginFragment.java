/*
 * Shows the four-field login form (branch, account, subaccount, online PIN) and acts as the view
 * of a LoginPresenter. Text watchers forward each field's text to the presenter, which answers by
 * moving focus or hiding the keyboard. The login button sends all four texts to the presenter,
 * which calls back here to show loading, success, input errors or error dialogs. The host activity
 * must implement LoginListener and receives the back and error-dismissal events. The view binding
 * exists only between onCreateView and onDestroyView.
 */
package com.db.pbc.phototan.db.activation.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.ui.error.popup.LoginNoInternetDialog;
import com.db.pbc.phototan.db.ui.error.popup.ThrowableErrorDialog;
import com.db.pbc.phototan.db.popup.SuccessFragment;
import com.db.pbc.phototan.db.activation.ui.HeaderFragment;
import com.db.pbc.phototan.db.binding.LoginFragmentBinding;
import com.db.pbc.phototan.db.provider.activation.ServiceClientProvider;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;
import com.db.pbc.phototan.db.push.PushPreferences;
import com.db.pbc.phototan.db.utils.UiUtils;

import dispatch.callbacks.view.listeners.ViewListeners;

/**
 * Displays login credentials entry screen.
 */
public class LoginFragment extends HeaderFragment<LoginView> implements LoginErrorView,
    SuccessFragment.SuccessListener, ThrowableErrorDialog.ThrowableErrorPopupListener {

  private static final long SHOW_KEYBOARD_DELAY_MILLIS = 100;
  /**
   * A single space is non-empty text, so showInputErrors puts the first three fields into their
   * error state while only the online PIN field shows the readable message.
   */
  private static final String BLANK_ERROR_TEXT = " ";
  private static final String DIALOG_LOGIN_TECHNICAL_ERROR = "DIALOG_LOGIN_TECHNICAL_ERROR";
  private static final String DIALOG_LOGIN_NO_INTERNET_ERROR = "DIALOG_LOGIN_NO_INTERNET_ERROR";
  private static final String DIALOG_LOGIN_LOADING = "DIALOG_LOGIN_LOADING";

  private LoginFragmentBinding binding;
  private LoginListener listener;
  /**
   * Set by showLoading and used by showValidationSuccess and hideLoading, so those two rely on
   * showLoading having run first. The presenter ensures this by calling it when the activation
   * subscribes.
   */
  private SuccessFragment progressPopup;

  public static LoginFragment newInstance(String subtitle) {
    LoginFragment loginFragment = new LoginFragment();
    loginFragment.setArguments(subtitleArgs(subtitle));
    return loginFragment;
  }

  public interface LoginListener {
    void onLoginErrorDismissed();

    void onBackRequested();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Fails on attach when the host does not implement LoginListener, so listener is non-null from
    // attach until onDetach clears it.
    if (context instanceof LoginListener) {
      listener = (LoginListener) context;
    } else {
      throw new IllegalStateException("Activity must implement LoginListener");
    }
  }

  /**
   * Builds the presenter with this fragment as its view; requireContext throws if this is called
   * while detached.
   */
  @Override
  protected LoginView createPresenter() {
    NetworkConnectionChecker networkConnectionChecker =
        new NetworkConnectionChecker(this.requireContext());
    ServiceClientProvider.ServiceClient activationService = ServiceClientProvider.create(requireContext());
    PushPreferences pushStorage =  new PushPreferences(requireContext());
    return new LoginPresenter(this, networkConnectionChecker, activationService, pushStorage);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // binding lives only between here and onDestroyView; callbacks that touch it after that would fail.
    binding = LoginFragmentBinding.inflate(inflater);
    bindSubtitle(binding.headerLogin.tvActivationStep);
    bindListeners();
    return binding.getRoot();
  }

  private void bindListeners() {
    // Each watcher's afterTextChanged calls the matching on...TextChanged method below, which
    // hands the string to the presenter; for example, a third branch digit makes the presenter
    // call focusNextField.
    ViewListeners.setOnClickListener(this.binding.btLogin, (View v) -> this.onLoginClicked(v));
    this.binding.etBranch.addTextChangedListener(new BranchTextWatcher(this));
    this.binding.etAccount.addTextChangedListener(new AccountTextWatcher(this));
    this.binding.etSubaccount.addTextChangedListener(new SubaccountTextWatcher(this));
    this.binding.etOnlinePin.addTextChangedListener(new OnlinePinTextWatcher(this));
  }
  public void onBranchTextChanged(Editable e) {
    this.onBranchChanged(e);
  }
  public void onAccountTextChanged(Editable e) {
    this.onAccountChanged(e);
  }

  public void onSubaccountTextChanged(Editable e) {
    this.onSubaccountChanged(e);
  }
  public void onOnlinePinTextChanged(Editable e) {
    this.onOnlinePinChanged(e);
  }

  private void onBranchChanged(Editable e) {
    presenter.validateBranch(e.toString());
  }

  private void onAccountChanged(Editable e) {
    presenter.validateAccount(e.toString());
  }

  private void onSubaccountChanged(Editable e) {
    presenter.validateSubaccount(e.toString());
  }

  private void onOnlinePinChanged(Editable e) {
    presenter.validateOnlinePin(e.toString());
  }

  /**
   * Sends the raw texts without trimming or checks; the presenter joins branch, account and
   * subaccount into one account number.
   */
  private void onLoginClicked(View v) {
    presenter.submitLogin(textOf(binding.etBranch), textOf(binding.etAccount),
        textOf(binding.etSubaccount), textOf(binding.etOnlinePin));
  }

  private String textOf(EditText editText) {
    return editText.getText().toString();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after onCreateView has set the binding; start asks for branch focus, which posts work
    // on etBranch.
    presenter.start();
  }

  @Override
  public void navigateBack() {
    listener.onBackRequested();
  }

  @Override
  public void focusNextField() {
    if (getView() != null) {
      // Searches downward from the focused view, so filling a field moves the cursor to the next
      // focusable field below it.
      getView().findFocus().focusSearch(View.FOCUS_DOWN).requestFocus();
    }
  }

  @Override
  public void requestBranchFocus() {
    // The focus and keyboard request run 100 ms later on the field's message queue rather than
    // immediately.
    binding.etBranch.postDelayed(this::showKeyboardOnBranch, SHOW_KEYBOARD_DELAY_MILLIS);
  }

  private void showKeyboardOnBranch() {
    binding.etBranch.requestFocus();
    UiUtils.showKeyboard(binding.etBranch);
  }

  @Override
  public void hideKeyboard() {
    UiUtils.hideKeyboard(requireView());
  }

  @Override
  public void showInputErrors() {
    binding.tilBranch.setError(BLANK_ERROR_TEXT);
    binding.tilAccount.setError(BLANK_ERROR_TEXT);
    binding.tilSubaccount.setError(BLANK_ERROR_TEXT);
    binding.tilOnlinePin.setError(getString(R.string.login_input_error));
  }

  @Override
  public void showNoInternetError() {
    LoginNoInternetDialog.newInstance().show(getChildFragmentManager(),
        DIALOG_LOGIN_NO_INTERNET_ERROR);
  }

  @Override
  public void showTechnicalError(Throwable throwable) {
    ThrowableErrorDialog.newInstance(throwable).show(getChildFragmentManager(),
        DIALOG_LOGIN_TECHNICAL_ERROR);
  }

  @Override
  public void showValidationSuccess() {
    // Switches the loading popup to its success state; when its timer ends, onTimeout runs and the
    // presenter routes back to navigateBack here.
    progressPopup.showSuccessAndStartTimer(R.string.login_validation_success);
  }

  @Override
  public void showLoading() {
    // A new popup is created on each call and replaces the previous reference.
    progressPopup = SuccessFragment.newProgressInstance(getString(R.string.login_validating));
    progressPopup.show(getChildFragmentManager(), DIALOG_LOGIN_LOADING);
  }

  @Override
  public void hideLoading() {
    // Allowing state loss lets the popup be dismissed even after the fragment's state has been
    // saved.
    progressPopup.dismissAllowingStateLoss();
  }

  /**
   * Closing the error popup ends the login step; the host goes back to the scan.
   */
  @Override
  public void onPopupDismissed() {
    listener.onLoginErrorDismissed();
  }

  @Override
  public void onTimeout() {
    // Goes through the presenter, which calls navigateBack on this fragment and from there the
    // host's onBackRequested.
    presenter.navigateBack();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @Override
  public void onDestroyView() {
    // Cleared before super, so no binding reference outlives the view hierarchy.
    binding = null;
    super.onDestroyView();
  }
}
