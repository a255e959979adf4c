/*
 * Wraps a fragment-bound RxPermissions to ask for the camera permission.
 */
package com.db.pbc.phototan.db.utils;

import android.Manifest;

import androidx.fragment.app.Fragment;

import libs.permissions.rx.Permission;
import libs.permissions.rx.RxPermissions;
import io.reactivex.rxjava3.core.Observable;

public class CameraPermission {

    private final RxPermissions rxPermissions;

    public CameraPermission(Fragment fragment) {
        rxPermissions = new RxPermissions(fragment);
    }

    /**
     * Emits a Permission result for CAMERA; the request runs when the returned Observable is
     * subscribed.
     */
    public Observable<Permission> requestCameraPermission() {
        return rxPermissions.requestEach(Manifest.permission.CAMERA);
    }
}
