/*
 * Adds the denied-permission callback SplashActivity sends from onResume.
 */
package com.db.pbc.phototan.db.activities.splash;

import com.db.pbc.phototan.db.mvp.Presenter;

public interface SplashPresenter extends Presenter {
    void onPermissionDenied();
}
