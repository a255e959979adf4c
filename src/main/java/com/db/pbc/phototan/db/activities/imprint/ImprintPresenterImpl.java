/*
 * Chooses the imprint screen's state: start asks the injected connection checker once and then
 * calls exactly one of the view's two methods.
 */
package com.db.pbc.phototan.db.activities.imprint;

import com.db.pbc.phototan.db.mvp.BasePresenter;
import com.db.pbc.phototan.db.network.NetworkConnectionChecker;

class ImprintPresenterImpl extends BasePresenter<ImprintView> implements ImprintPresenter {
    private final NetworkConnectionChecker networkConnectionChecker;

    ImprintPresenterImpl(ImprintView view, NetworkConnectionChecker networkConnectionChecker) {
        super(view);

        this.networkConnectionChecker = networkConnectionChecker;
    }

    @Override
    public void start() {
        // Connectivity is checked only here, so a connection gained later does not make this class
        // reload anything.
        if (networkConnectionChecker.isConnected()) {
            view.showImprintPage();
        } else {
            view.showNoConnection();
        }
    }
}
