/*
 * Lifecycle contract the pending-transactions activity drives: one call on view creation, one on
 * destruction.
 */
package com.db.pbc.phototan.db.activities.pendingtransactions;

import com.db.pbc.phototan.db.auth.settings.AuthSettingsPresenter;

public interface PendingTransactionsPresenter extends AuthSettingsPresenter {
  void onViewCreated();
  void onViewDestroyed();
}
