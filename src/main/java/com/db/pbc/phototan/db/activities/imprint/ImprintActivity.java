/*
 * Shows the imprint page in the base web screen. The presenter built here gets this activity as
 * its view and a connection checker built on its Context. Once started, it calls back either
 * showImprintPage, which opens the imprint_url string, or showNoConnection.
 */
package com.db.pbc.phototan.db.activities.imprint;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.web.BaseWebActivity;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;

public class ImprintActivity extends BaseWebActivity<ImprintPresenter>
        implements ImprintView {

    @Override
    protected String getUrl() {
        return getString(R.string.general_imprint);
    }

    @Override
    protected ImprintPresenter createPresenter() {
        return new ImprintPresenterImpl(
                this,
                new NetworkConnectionChecker(this)
        );
    }

    @Override
    public void showNoConnection() {
        showWebFragment();
    }

    @Override
    public void showImprintPage() {
        openUrl(getString(R.string.imprint_url));
    }
}
