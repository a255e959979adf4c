package com.db.pbc.phototan.db.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the phone's back camera under Robolectric (registered in robolectric.properties):
 * one back-facing camera, and while the preview runs, each buffer the app queues comes back as a
 * preview frame a tenth of a second later. The frames are blank; what they show is the code put
 * before the camera with QRCodeScannerSDKJNIWrapper.showCode.
 */
@Implements(Camera.class)
public class ShadowBackCamera extends ShadowCamera {

    private static final long FRAME_MILLIS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ConcurrentLinkedQueue<byte[]> queued = new ConcurrentLinkedQueue<>();

    @Implementation
    protected static int getNumberOfCameras() {
        return 1;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        nextFrame();
    }

    @Implementation
    @Override
    protected void addCallbackBuffer(byte[] buffer) {
        queued.add(buffer);
        nextFrame();
    }

    private void nextFrame() {
        handler.postDelayed(() -> {
            byte[] buffer = isPreviewing() && !isReleased() ? queued.poll() : null;
            if (buffer != null) {
                invokePreviewCallback(buffer);
            }
        }, FRAME_MILLIS);
    }
}
