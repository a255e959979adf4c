/*
 * Presenter contract for the imprint screen, adding nothing beyond the base Presenter.
 */
package com.db.pbc.phototan.db.activities.imprint;

import com.db.pbc.phototan.db.mvp.Presenter;

public interface ImprintPresenter extends Presenter {
}
