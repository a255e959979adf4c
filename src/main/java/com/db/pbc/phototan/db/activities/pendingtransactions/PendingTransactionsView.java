/*
 * Callbacks the pending-transactions presenter uses to show each outcome of its connectivity,
 * registration and load checks, plus the review of one transaction.
 */
package com.db.pbc.phototan.db.activities.pendingtransactions;

import com.db.pbc.phototan.db.auth.settings.AuthView;
import com.db.pbc.phototan.db.message.Transaction;

public interface PendingTransactionsView extends AuthView {
  void showUnregisteredError();
  void showNoInternetDialog();
  void showServerError();
  void showGenericError(String errorMessage);
  void showNoTransactions();
  void showTransactionReview(Transaction transaction, boolean isLast);
  void showNetworkError();
}
