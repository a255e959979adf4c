/*
 * Actions the home screen forwards to its presenter: navigation clicks, dialog answers and the
 * first-creation hook, on top of the authentication calls from AuthSettingsPresenter.
 */
package com.db.pbc.phototan.db.activities.home;

import com.db.pbc.phototan.db.auth.settings.AuthSettingsPresenter;

public interface HomePresenter extends AuthSettingsPresenter {
  void onPendingApprovalsFetchClicked();

  void onSettingsClicked();

  void onDataPrivacyClicked();

  void onLogoutClicked();

  void onHelpWithActivationsClicked();

  void onPlayStoreClicked();

  void onDataPrivacyPopupRead();

  void onImprintClicked();

  void onRatePopupRedirected();

  void onRatePopupIgnored();

  void onDataPrivacyPopupIgnored();

  void onScanClicked();

  /**
   * Called on first creation only; the flag comes from the TRANSACTION_APPROVED extra.
   */
  void onViewCreated(boolean transactionApproved);
}
