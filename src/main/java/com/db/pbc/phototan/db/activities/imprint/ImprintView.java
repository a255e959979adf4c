/*
 * Callbacks the imprint presenter uses to choose between the page and the offline state.
 */
package com.db.pbc.phototan.db.activities.imprint;

import com.db.pbc.phototan.db.mvp.ScreenView;

public interface ImprintView extends ScreenView {
    void showNoConnection();

    void showImprintPage();
}
