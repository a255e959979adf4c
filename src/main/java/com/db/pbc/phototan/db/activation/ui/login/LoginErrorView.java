package com.db.pbc.phototan.db.activation.ui.login;

import com.db.pbc.phototan.db.mvp.ScreenView;

/**
 * Actions to display changes on Login screen and action results.
 */
public interface LoginErrorView extends ScreenView {

  /**
   * Marks all four credential fields at once, since a rejected login does not say which part was
   * wrong.
   */
  void showInputErrors();

  void requestBranchFocus();

  void showLoading();

  void hideLoading();

  void hideKeyboard();

  void showNoInternetError();

  void navigateBack();

  /**
   * Moves focus to the field below the focused one.
   */
  void focusNextField();

  void showTechnicalError(Throwable error);

  void showValidationSuccess();
}
