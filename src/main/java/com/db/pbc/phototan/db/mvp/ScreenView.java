package com.db.pbc.phototan.db.mvp;

/**
 * Lets a presenter block and unblock user input on its screen.
 */
public interface ScreenView {
    void lockScreen();

    void unlockScreen();
}
