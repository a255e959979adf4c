/*
 * Presenter contract for the help screen, with no methods beyond Presenter.
 */
package com.db.pbc.phototan.db.activities.help;

import com.db.pbc.phototan.db.mvp.Presenter;

public interface HelpPresenter extends Presenter {
}
