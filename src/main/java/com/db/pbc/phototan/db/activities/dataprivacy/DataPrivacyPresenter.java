/*
 * Presenter contract for the data privacy screen; it adds nothing to Presenter.
 */
package com.db.pbc.phototan.db.activities.dataprivacy;

import com.db.pbc.phototan.db.mvp.Presenter;

public interface DataPrivacyPresenter extends Presenter {
}
