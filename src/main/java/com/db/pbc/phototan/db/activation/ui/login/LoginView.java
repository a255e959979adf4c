/*
 * Presenter actions the login fragment calls: four per-field checks fed by text changes,
 * submitLogin with the raw field texts, and navigateBack after the success timer.
 */
package com.db.pbc.phototan.db.activation.ui.login;

import com.db.pbc.phototan.db.mvp.Presenter;

/**
 * User actions on Login screen.
 */
public interface LoginView extends Presenter {

  void navigateBack();

  void validateBranch(String branchNumber);

  void validateAccount(String accountNumber);

  void validateSubaccount(String subAccountNumber);

  void validateOnlinePin(String onlinePin);

  void submitLogin(String branchNumber, String accountNumber, String subAccountNumber,
                   String onlinePin);
}
