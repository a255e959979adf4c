/*
 * Decides whether the data privacy page loads each time start runs. Connectivity is read on every
 * start, and exactly one of the view's two callbacks is called.
 */
package com.db.pbc.phototan.db.activities.dataprivacy;

import com.db.pbc.phototan.db.mvp.BasePresenter;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;

class DataPrivacyPresenterImpl extends BasePresenter<DataPrivacyView> implements DataPrivacyPresenter {

  private final NetworkConnectionChecker networkConnectionChecker;

  DataPrivacyPresenterImpl(DataPrivacyView view, NetworkConnectionChecker networkConnectionChecker) {
    super(view);
    this.networkConnectionChecker = networkConnectionChecker;
  }

  @Override public void start() {
    if (networkConnectionChecker.isConnected()) view.openDataPrivacyPage();
    else view.showOfflineMessage();
  }
}
