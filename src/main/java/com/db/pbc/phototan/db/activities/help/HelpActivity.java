/*
 * Web screen for help. It opens one of two help URLs, chosen by the presenter from the activation
 * state, or shows the web fragment when there is no connection.
 */
package com.db.pbc.phototan.db.activities.help;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.web.BaseWebActivity;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;

public class HelpActivity extends BaseWebActivity<HelpPresenter> implements HelpView {
  @Override
  protected HelpPresenter createPresenter() {
    return new HelpPresenterImpl(this, new NetworkConnectionChecker(this));
  }

  @Override
  protected String getUrl() {
    return getString(R.string.general_help);
  }

  @Override public void openHelpNotActivated() {
    openUrl(getString(R.string.help_not_activated_url));
  }

  @Override public void showOfflineMessage() {
    // Offline, no help URL is opened; only the web fragment is shown.
    showWebFragment();
  }

  @Override public void openHelpActivated() {
    openUrl(getString(R.string.help_activated_url));
  }
}
