/*
 * Runs a camera scan session inside a fragment's frame layout and passes its outcome to a
 * CameraCaptureListener on the UI thread. On first use, start stores the listener and posts
 * startRecognition to the main looper after 15 ms. startRecognition adds a camera2-based
 * CameraScannerView when some back camera reports FULL hardware level, or a LegacyCameraPreview
 * otherwise, and arms a 20 second timeout. The preview reports back through the PreviewListener
 * methods, and each report is forwarded with postToUi only while an activity and a listener exist.
 * stop clears the listener, timer and preview, so events that arrive later are dropped.
 */
package com.db.pbc.phototan.db.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.db.pbc.phototan.db.ui.camera.CameraFragment;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKJNIWrapper;

import java.util.Timer;
import java.util.TimerTask;

public class CameraScanner implements PreviewListener {
    public interface CameraCaptureListener {
        void onPreviewReady();
        void onTimeout();
        void onResult(String code);
        void onError();
    }

    /**
     * Set by start and cleared by stop; the notify helpers and postToUi check it for null, so a
     * cleared listener silences late preview events.
     */
    private CameraCaptureListener callback;
    private final CameraFragment cameraFragment;
    private final FrameLayout cameraFrameLayout;
    private CameraPreviewView preview;
    private Timer timeoutTimer;
    /**
     * True from the first start until stop; decides whether start builds a new preview or restarts
     * the existing one.
     */
    private boolean running = false;

    public CameraScanner(CameraFragment cameraFragment, FrameLayout cameraFrameLayout) {
        this.cameraFragment = cameraFragment;
        this.cameraFrameLayout = cameraFrameLayout;
    }

    public boolean isRunning() {
        return running;
    }

    // PᴜʙʟɪᴄAPI

    public void start(CameraCaptureListener callback) {
        this.callback = callback;
        // A repeated start reuses the current preview and only rearms the timeout instead of
        // building a new view.
        if (running) {
            preview.restart();
            startTimeout();
            return;
        }
        running = true;
        // Posting to the main looper makes view creation and addView happen on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(this::startRecognition, 15);
    }

    public void stop() {
        running = false;
        callback = null;
        cancelTimeout();
        if (preview != null) {
            preview.release();
            preview = null;
        }
        cameraFrameLayout.removeAllViews();
    }

    // Pʀɪᴠᴀᴛᴇ

    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    private void setupPreview() {
        var activity = cameraFragment.getActivity();
        if (activity != null) {
            // A new view is made when none exists or the current one still has a parent, since
            // Android refuses to add a view that already belongs to a parent.
            if (preview == null || preview.getParent() != null)
                preview = hasFullBackCamera(activity) ?
                    new CameraScannerView(activity, this) :
                    new LegacyCameraPreview(activity, this);
            cameraFrameLayout.addView(preview);
        }
    }

    private boolean isFullBackCamera(CameraCharacteristics characteristics) {
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        Integer hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        // Both values must match, so a LIMITED or LEGACY back camera, or a FULL front camera, does
        // not count.
        return facing == CameraCharacteristics.LENS_FACING_BACK &&
            hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL;
    }

    private boolean hasFullBackCamera(Activity activity) {
        CameraManager cameraManager = (CameraManager)activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIds = cameraManager.getCameraIdList();
            for (String cameraId : cameraIds) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                if (isFullBackCamera(characteristics))
                    return true;
            }
            return false;
        } catch (CameraAccessException ignored) {
            return false;
        }
    }

    private void notifyError() { if (callback != null) callback.onError(); }
    private void notifyResult(String code) { if (callback != null) callback.onResult(code); }
    private void notifyReady() { if (callback != null) callback.onPreviewReady(); }

    private void startTimeout() {
        // Cancelling first keeps only one timer pending, so a restart pushes the deadline back to
        // a full 20 seconds.
        cancelTimeout();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            private void notifyTimeout() { if (callback != null) callback.onTimeout(); }
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the timeout is handed to the UI
                // thread.
                postToUi(this::notifyTimeout);
            }
        }, 20_000);
    }

    private void startRecognition() {
        setupPreview();
        startTimeout();
    }

    private void postToUi(Runnable action) {
        Activity activity = cameraFragment.getActivity();
        // Events are dropped when the fragment is detached or stop has cleared the listener; the
        // notify helpers check callback again because it can be cleared between posting and
        // running.
        if (activity != null && callback != null)
            activity.runOnUiThread(action);
    }

    @Override
    public void onError() {
        postToUi(this::notifyError);
    }

    @Override
    public String decodeImage(byte[] image, int width, int height) {
        // Called on the preview's frame thread with the converted image; the preview treats a null
        // return as no code in that frame.
        return QRCodeScannerSDKJNIWrapper.DecodeCrontoImage(image, width, height);
    }

    @Override
    public void onStarted() {
        postToUi(this::notifyReady);
    }

    @Override
    public void onResult(String code) {
        postToUi(() -> notifyResult(code));
    }
}
