/*
 * Web screen for data privacy. It builds its presenter with a network checker, then either opens
 * the data privacy URL or, when the presenter reports no connection, shows the web fragment.
 */
package com.db.pbc.phototan.db.activities.dataprivacy;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.web.BaseWebActivity;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;

public class DataPrivacyActivity extends BaseWebActivity<DataPrivacyPresenter> implements DataPrivacyView {

  @Override
  protected DataPrivacyPresenter createPresenter() {
    return new DataPrivacyPresenterImpl(this, new NetworkConnectionChecker(this));
  }

  @Override
  protected String getUrl() {
    return getString(R.string.general_data_privacy);
  }

  @Override public void openDataPrivacyPage() {
    openUrl(getString(R.string.data_privacy_url));
  }

  @Override public void showOfflineMessage() {
    // The offline case shows the web fragment without calling openUrl.
    showWebFragment();
  }
}
