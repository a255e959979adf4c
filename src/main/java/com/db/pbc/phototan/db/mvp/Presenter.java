/*
 * Lifecycle calls a screen forwards to the logic behind it.
 */
package com.db.pbc.phototan.db.mvp;

public interface Presenter {
    void start();

    void stop();

    void onResume();

    void onPause();
}
