package com.db.pbc.phototan.db.ui.camera;

/**
 * Callbacks from the camera fragment; they run on whichever parent or activity is attached as the
 * listener.
 */
public interface CameraListener {

    /**
     * Called when camera has captured a code
     * and it is being passed to listener.
     *
     * @param code Captured code.
     */
    void onCodeCaptured(String code);

    /**
     * Called when camera has timed out or any other error occurred.
     *
     * @param error Any error related to camera results.
     */
    void onCaptureError(Throwable error);

    /**
     * Used when user decides to cancel scanning process.
     */
    void onCameraCancelled();
}
