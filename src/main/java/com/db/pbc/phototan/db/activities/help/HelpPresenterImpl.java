/*
 * Chooses which help page the view opens when started. Connectivity is checked first, and the
 * activation status is read only when connected, so an offline start never queries it.
 */
package com.db.pbc.phototan.db.activities.help;

import com.db.pbc.phototan.db.mvp.BasePresenter;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;
import com.db.pbc.phototan.db.provider.device.ActivationStatusProvider;

class HelpPresenterImpl extends BasePresenter<HelpView> implements HelpPresenter {

  private final NetworkConnectionChecker networkConnectionChecker;

  HelpPresenterImpl(HelpView view, NetworkConnectionChecker networkConnectionChecker) {
    super(view);
    this.networkConnectionChecker = networkConnectionChecker;
  }

  private void openHelpForActivationState() {
    // The status comes from create() on each call rather than from a stored field.
    ActivationStatusProvider.ActivationStatus activationStatusProvider = ActivationStatusProvider.create();
    if (activationStatusProvider.isActivated()) view.openHelpActivated();
    else view.openHelpNotActivated();
  }

  @Override public void start() {
    if (networkConnectionChecker.isConnected()) openHelpForActivationState();
    else view.showOfflineMessage();
  }
}
