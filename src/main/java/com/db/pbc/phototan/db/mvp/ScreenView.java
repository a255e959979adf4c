package com.db.pbc.phototan.db.mvp;

/**
 * Lets a presenter show and hide the loader that blocks user input on its screen.
 */
public interface ScreenView {
    void hideLoader();

    void showLoader();
}
