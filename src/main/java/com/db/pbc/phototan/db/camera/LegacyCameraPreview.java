/*
 * Shows a back-camera preview through the old android.hardware.Camera API and scans its frames for
 * a code. The constructor opens a back-facing camera and registers a buffered preview callback and
 * the surface callback. When the surface exists, surfaceCreated picks a preview size and focus
 * mode, allocates the NV21 input buffer and the three-byte-per-pixel output buffer, queues the
 * input buffer and starts the preview. Each delivered frame is handled on a new thread that
 * converts it and asks the PreviewListener to decode it. On a hit the device vibrates, done is set
 * and onResult fires; otherwise the buffer is queued again for the next frame. release stops
 * everything, and restart clears done and requeues the buffer so scanning resumes.
 */
package com.db.pbc.phototan.db.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("deprecation")
public class LegacyCameraPreview extends CameraPreviewView {
    /**
     * Set once a code is found or the camera is released; while set, frames are neither dispatched
     * nor decoded and the buffer is not requeued, so delivery pauses until restart.
     */
    private boolean done = false;
    private PreviewListener callback;
    /**
     * The only callback buffer, sized for one NV21 frame; with setPreviewCallbackWithBuffer a
     * frame arrives only while a buffer is queued.
     */
    private byte[] bufferIn;
    /**
     * Receives three bytes per pixel of the converted frame and is reused for every decode.
     */
    private byte[] bufferOut;
    private Camera camera;
    private int cameraId;
    /**
     * Set by chooseFocusMode and true only when macro or auto focus was chosen, the modes the
     * autoFocus loop is run for.
     */
    private boolean autofocusSupported = false;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override public void surfaceCreated(SurfaceHolder holder) {
            try {
                // camera is set here because the constructor registers this callback only after
                // openCamera succeeds.
                Camera.Size size = chooseBestPreviewSize(holder, camera);
                int w = size.width, h = size.height;
                Camera.Parameters params = camera.getParameters();
                params.setPreviewSize(w, h);
                params.setPreviewFormat(ImageFormat.NV21);
                params.setFocusMode(chooseFocusMode(camera));
                camera.setParameters(params);
                setCameraDisplayOrientation();
                camera.setPreviewDisplay(holder);
                // NV21 holds a full Y plane plus a half-size interleaved VU plane, so 1.5 bytes
                // per pixel; for 640x480 that gives 460800 bytes in and 921600 bytes out.
                bufferIn = new byte[(int)(w * h * 1.5f)];
                bufferOut = new byte[(int)(w * h * 3.0f)];
                camera.addCallbackBuffer(bufferIn);
                camera.startPreview();
                startAutoFocus();
                // Any failure during setup, including a null size from chooseBestPreviewSize, is
                // reported through onError.
                callback.onStarted();
            } catch (Exception ignored) {
                callback.onError();
            }
        }
        @Override public void surfaceChanged(SurfaceHolder h, int f, int w, int hh) { }
        @Override public void surfaceDestroyed(SurfaceHolder h) { }
    };

    public LegacyCameraPreview(Activity activity, PreviewListener callback) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.callback = callback;
        // When no camera opens, the error is already reported and no callbacks are registered, so
        // the view stays blank.
        if (!openCamera(callback))
            return;
        setupPreviewCallback();
        getHolder().addCallback(surfaceCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    //𝔸𝕌𝕋ℝ𝕆𝔽𝕆ℂ𝕌𝕊

    private void startAutoFocus() {
        // Each autofocus completion schedules the next cycle, so focusing repeats while the
        // preview lives.
        if (autofocusSupported)
            camera.autoFocus((success, cam) -> onAutoFocusDone(success, cam));
    }

    private void onAutoFocusDone(boolean success, Camera cam) {
        // Delay next camera focus.
        Runnable delayed = () -> retryAutoFocus(cam);
        // The 500 ms wait on the view's handler keeps focus cycles from running back to back.
        postDelayed(delayed, 500L);
    }

    private void retryAutoFocus(Camera cam) {
        // Start autoFocus again if a camera was given.
        if (cam != null) try {
            startAutoFocus();
        } catch (Exception ignored) { }
    }

    private String chooseFocusMode(Camera camera) {
        List<String> supported = camera.getParameters().getSupportedFocusModes();
        // Preference order is macro, then auto, then fixed, then the first mode listed; only macro
        // and auto turn on the autofocus loop.
        autofocusSupported = supported.contains(Camera.Parameters.FOCUS_MODE_MACRO);
        if (autofocusSupported)
            return Camera.Parameters.FOCUS_MODE_MACRO;
        autofocusSupported = supported.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        if (autofocusSupported)
            return Camera.Parameters.FOCUS_MODE_AUTO;
        autofocusSupported = false;
        if (supported.contains(Camera.Parameters.FOCUS_MODE_FIXED))
            return Camera.Parameters.FOCUS_MODE_FIXED;
        return supported.get(0);
    }

    // 𝕀ℕ𝕀𝕋𝕀𝔸𝕃𝕀ℤ𝔸𝕋𝕀𝕆ℕ

    private boolean openCamera(PreviewListener callback) {
        try {
            int count = Camera.getNumberOfCameras();
            // Takes the first back-facing camera; if none is found, cameraId stays 0 and that
            // camera is opened.
            for (int i = 0; i < count; ++i) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }
            camera = Camera.open(cameraId);
            return true;
        } catch (Exception exc) {
            // Any failure while opening is reported, and the false result stops the constructor's
            // setup.
            if (callback != null) callback.onError();
            return false;
        }
    }

    // Converts a YUV frame into three bytes per pixel, written in blue, green, red order.
    private void convertYuvToRgb(byte[] in, byte[] out, int width, int height) {
        // u and v carry over between pixels because one chroma pair covers two horizontal pixels
        // and is read only on even columns.
        int size = width * height, u = 0, v = 0;
        for (int j = 0; j < height; ++j) {
            int yp = j * width, uvRow = j >> 1;
            for (int i = 0; i < width; ++i, ++yp) {
                int y = in[yp];
                if (y < 0) y = 255 + y;
                if ((i & 1) != 1) {
                    // The VU plane starts after the size luma bytes; row j uses chroma row j/2 and
                    // V comes before U. For width 640 and height 480, pixel (4, 3) reads index
                    // 307200 + 640 + 4.
                    int uvp = uvRow * width + size + (i >> 1) * 2;
                    v = in[uvp++];
                    // Maps the signed byte to a chroma offset around zero.
                    if (v < 0) v = 127 + v; else v += -128;
                    u = in[uvp];
                    if (u < 0) u = 127 + u; else u += -128;
                }

                int v3 = v >> 3, v5 = v >> 5, u2 = u >> 2;
                // Shift-based YUV to RGB: r adds about 1.41 V, g subtracts about 0.34 U and 0.72
                // V, and b adds about 1.77 U.
                int r = y + v + (v >> 2) + v3 + v5;
                int g = y - u2 - (u >> 4) - (u >> 5) - (v >> 1) - v3 - (v >> 4) - v5;
                int b = y + u + (u >> 1) + u2 + (u >> 6);
                // Each channel is clamped to 0..255 before it is narrowed to a byte.
                r = (r < 0) ? 0 : (r > 0xFF ? 0xFF : r);
                b = (b < 0) ? 0 : (b > 0xFF ? 0xFF : b);
                g = (g < 0) ? 0 : (g > 0xFF ? 0xFF : g);

                // yp is the pixel index, so the output needs width*height*3 bytes.
                int a = 3 * yp;
                out[a]     = (byte)b;
                out[a + 1] = (byte)g;
                out[a + 2] = (byte)r;
            }
        }
    }

    // ℙℝ𝕆ℂ𝔼𝕊𝕊𝕀ℕ𝔾

    private boolean processFrame(byte[] frame, Camera cam) {
        String code = null;
        // Locking on this serialises decoding across frame threads and with the synchronized
        // release, which sets done before it nulls the buffers.
        synchronized (this) {
            if (!done) {
                Camera.Size size = cam.getParameters().getPreviewSize();
                if (callback != null) {
                    convertYuvToRgb(frame, bufferOut, size.width, size.height);
                    code = callback.decodeImage(bufferOut, size.width, size.height);
                }
            }
        }
        // A hit vibrates for 100 ms, sets done so later frames are skipped, and returns without
        // requeueing the buffer, which pauses delivery until restart.
        if (callback != null && code != null && !done) {
            Vibrator vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
            done = true;
            callback.onResult(code);
            return true;
        }
        // Requeueing the only buffer lets the camera deliver the next frame.
        cam.addCallbackBuffer(bufferIn);
        return false;
    }

    private Camera.Size chooseBestPreviewSize(SurfaceHolder holder, Camera cam) {
        Rect frame = holder.getSurfaceFrame();
        int fw = frame.width(), fh = frame.height();
        // Each candidate's width over height is compared with the surface's height over width; for
        // a 1080x1920 surface fRatio is about 1.78, so 800x480 scores about 0.11 and 640x480 about
        // 0.44.
        float fRatio = (float)fh / fw, utilityRatio = 999.0f;

        List<Camera.Size> sizes = cam.getParameters().getSupportedPreviewSizes();
        // Sorted by ascending pixel count; with the <= tests below, the larger size wins among
        // equal scores.
        Collections.sort(sizes, (lhs, rhs) -> lhs.height * lhs.width - rhs.height * rhs.width);

        Camera.Size result = null, wide = null;
        float wideRatio = 999.0f;

        int count = sizes.size();
        for (int i = 0; i < count; ++i) {
            Camera.Size s = sizes.get(i);
            int size = s.width * s.height;
            float ratio = Math.abs((float)s.width / s.height - fRatio);

            // A candidate needs at least 320x240 pixels and a width of at most 800.
            if (size >= 320 * 240 && s.width <= 800 && ratio <= utilityRatio) {
                result = s;
                utilityRatio = ratio;
            }
            // A second pick limited to widths from 600 to 800.
            if (size >= 320 * 240 && s.width <= 800 && s.width >= 600 && ratio <= wideRatio) {
                wide = s;
                wideRatio = ratio;
            }
        }
        double accuracy = 0.3;
        // The wide pick replaces the best-scoring one when their scores differ by at most 0.3;
        // with no qualifying size, null is returned.
        if (wide != null && !(Math.abs(utilityRatio - wideRatio) > accuracy))
            result = wide;
        return result;
    }

    private void processFrameSafely(byte[] frame, Camera cam) {
        try {
            processFrame(frame, cam);
        } catch (Exception ignored) { }
    }

    private void dispatchFrame(byte[] data, Camera cam) {
        // Each frame gets its own thread so the camera callback returns at once.
        if (!done) new Thread(() -> processFrameSafely(data, cam)).start();
    }

    private void setupPreviewCallback() {
        camera.setPreviewCallbackWithBuffer((data, cam) -> dispatchFrame(data, cam));
    }

    // 𝔽ℝ𝔸𝕄𝔼 𝕃𝕀𝔽𝔼ℂ𝕐ℂ𝕃𝔼

    @Override
    public synchronized void release() {
        if (camera != null) {
            // done is set first so pending frame threads skip decoding; a second call does nothing
            // because camera is then null.
            done = true;
            camera.cancelAutoFocus();
            camera.stopPreview();
            camera.setPreviewCallback(null);
            getHolder().removeCallback(surfaceCallback);
            camera.release();
            camera = null;
            bufferIn = null;
            bufferOut = null;
        }
    }

    @Override
    public void restart() {
        // Needs the camera still open, that is, called before release.
        done = false;
        camera.addCallbackBuffer(bufferIn);
    }

    // 𝕆ℝ𝕀𝔼ℕ𝕋𝔸𝕋𝕀𝕆ℕ

    public void setCameraDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // For a sensor mounted at 90 degrees, display rotation 0 gives 90 and rotation 90 gives 0.
        int orientation = (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(orientation);
    }
}
