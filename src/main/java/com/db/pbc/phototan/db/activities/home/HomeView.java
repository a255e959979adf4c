/*
 * Screen operations the home presenter calls on top of AuthView: opening other screens,
 * transaction review with a single-item flag, and the update, rate and data privacy dialogs.
 */
package com.db.pbc.phototan.db.activities.home;

import com.db.pbc.phototan.db.auth.settings.AuthView;
import com.db.pbc.phototan.db.message.Transaction;

public interface HomeView extends AuthView {
  void openTransactionReview(Transaction transaction, boolean hasSingleTransaction);

  void showDataPrivacyDialog();

  void openHelp();

  void openSettings();

  void openPendingTransactions();

  void openImprint();

  void openDataPrivacy();

  void openPlayStore();

  void openScan();

  void showUpdateAppDialog();

  void showRateAppDialog();
}
