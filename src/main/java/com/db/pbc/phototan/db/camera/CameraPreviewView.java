/*
 * Abstract SurfaceView base for camera previews that keeps the owning Activity and requires
 * subclasses to implement release and restart.
 */
package com.db.pbc.phototan.db.camera;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceView;

public abstract class CameraPreviewView extends SurfaceView {

    protected Activity activity;

    public CameraPreviewView(Context context) {
        super(context);
    }

    public abstract void release();

    public abstract void restart();

}
