/*
 * Shows the back camera's preview on this surface and passes the same frames to the
 * PreviewListener's decodeImage until one yields a result. Surface callbacks pick the camera and a
 * preview size and then open it. The device callback builds a capture session over the holder
 * surface and an ImageReader, and the session callback starts a repeating request that feeds both.
 * Each reader image is converted from YUV to packed RGB and decoded on a computation thread, and a
 * result is reported on the main thread with a short vibration. The isDecoding and stopped flags
 * drop frames while a decode runs or after a result.
 */
package com.db.pbc.phototan.db.camera;

import static android.Manifest.permission.CAMERA;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import scheduler.android.AndroidSchedulers;

import timber.log.Timber;

public class CameraScannerView extends CameraPreviewView {

    /**
     * Set when a result is delivered or on release, and cleared only by restart. While it is true,
     * decodeFrame decodes nothing and onResultFound reports nothing.
     */
    protected boolean stopped = false;

    /**
     * Receives decode requests, results and errors. release sets it to null, and the null checks
     * in the camera callbacks then skip reporting.
     */
    private PreviewListener callback;
    /**
     * Keeps the listener given to the constructor so that restart can put it back after release
     * has cleared callback.
     */
    private PreviewListener resultCallback;
    private CameraManager cameraManager;
    /**
     * Id of the chosen back camera. It stays null until surfaceChanged finds one, and
     * surfaceCreated resets it so that a new surface repeats the search.
     */
    private String cameraDeviceId;
    private CameraDevice cameraDevice;
    /**
     * Second output of the capture session. Its YUV images, at most three held at once, are the
     * frames that get decoded.
     */
    private ImageReader imageReader;
    /**
     * Camera, session and image callbacks run on this thread's looper. onClosed quits it, and
     * restart creates a new one.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private CameraCaptureSession captureSession;
    /**
     * Static, so every instance shares it. It is true from the start of a decode until a result,
     * an error or an empty frame clears it, and new frames are discarded while it is true.
     */
    private static boolean isDecoding;

    /**
     * These listeners are built during field initialization, which runs before the constructor
     * body registers the surface callback.
     */
    private SurfaceHolder.Callback surfaceHolderCallback = createSurfaceCallback();
    private CameraDevice.StateCallback cameraDeviceStateCallback = createDeviceStateCallback();
    private CameraCaptureSession.StateCallback captureSessionListener = createSessionCallback();
    private ImageReader.OnImageAvailableListener imageCaptureListener = createImageListener();
    /**
     * Holds the per-frame decode subscriptions. Once disposed, a CompositeDisposable immediately
     * disposes anything added to it, so restart has to replace it after release.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    /**
     * The view is built on the application context, while the Activity is kept for permission
     * checks, the window manager and orientation locking. Any exception during setup is reported
     * through onError instead of being thrown.
     */
    public CameraScannerView(Activity activity, PreviewListener callback) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.callback = callback;
        this.resultCallback = callback;
        try {
            cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
            getHolder().addCallback(surfaceHolderCallback);

            backgroundThread = new HandlerThread("Camera Background");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        } catch (Exception e) {
            callback.onError();
        }
    }

    /**
     * Runs on the main thread with a decoded string. Clearing isDecoding lets later frames be
     * decoded again. Setting stopped before onResult means the result is reported once until
     * restart.
     */
    private void onResultFound(String s) throws Throwable {
        isDecoding = false;
        if (callback != null && !stopped) {
            ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
            stopped = true;
            callback.onResult(s);
        }
    }

    private SurfaceHolder.Callback createSurfaceCallback() {
        return new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Clearing the id makes the next surfaceChanged search again for the camera and
                // size.
                cameraDeviceId = null;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                try {
                    // Second phase: an id and a reader already exist from an earlier call, so only
                    // the device remains to be opened, and its state callback continues on the
                    // background thread.
                    if (cameraDeviceId != null && cameraDevice == null) {
                        // A missing camera permission raises SecurityException, which the catch
                        // below turns into onError.
                        if (ContextCompat.checkSelfPermission(CameraScannerView.this.activity, CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            throw new SecurityException();
                        }
                        cameraManager.openCamera(cameraDeviceId, cameraDeviceStateCallback, backgroundHandler);
                        return;
                    }
                    // First phase: takes the first back-facing camera, sizes the reader and the
                    // surface to the chosen preview size, and returns without opening the device.
                    // A null LENS_FACING fails on unboxing and, like a null map or an empty size
                    // list, ends in onError.
                    for (String cam : cameraManager.getCameraIdList()) {
                        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cam);
                        if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                            cameraDeviceId = cam;
                            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                            Size selectedPreviewSize = chooseBestSize(holder, map.getOutputSizes(SurfaceHolder.class));
                            // YUV_420_888 gives the three-plane layout that yuvToRgb reads, and
                            // maxImages of 3 limits how many frames can be held before they are
                            // closed.
                            imageReader = ImageReader.newInstance(selectedPreviewSize.getWidth(), selectedPreviewSize.getHeight(), ImageFormat.YUV_420_888, 3);
                            imageReader.setOnImageAvailableListener(imageCaptureListener, backgroundHandler);
                            // The camera is not opened in this branch; that happens only on a
                            // later surfaceChanged call, once the id is set.
                            getHolder().setFixedSize(selectedPreviewSize.getWidth(), selectedPreviewSize.getHeight());
                            return;
                        }
                    }
                    // Reached only when no camera reports a back-facing lens.
                    callback.onError();
                } catch (Exception e) {
                    callback.onError();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The callback unregisters itself, and restart later registers a new one.
                holder.removeCallback(this);
            }
        };
    }

    private CameraDevice.StateCallback createDeviceStateCallback() {
        return new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice camera) {
                try {
                    // Stored before the session is requested, because onConfigured builds its
                    // request from this field.
                    cameraDevice = camera;
                    // Both outputs must be listed here, because a request can only target surfaces
                    // that belong to its session.
                    camera.createCaptureSession(Arrays.asList(getHolder().getSurface(), imageReader.getSurface()),
                            captureSessionListener,
                            backgroundHandler);
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }

            // Disconnection and device errors are reported only if release has not already cleared
            // callback.
            @Override
            public void onDisconnected(CameraDevice camera) {
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onError(CameraDevice camera, int error) {
                if (callback != null) {
                    callback.onError();
                }
            }
        };
    }

    private ImageReader.OnImageAvailableListener createImageListener() {
        return (imageReader) -> {
            // Called on the background handler for each new image. The decode itself is moved off
            // this thread.
            processImage(imageReader);
        };
    }

    private void processImage(ImageReader imageReader) {
        // The placeholder value only starts the chain: map runs decodeFrame on a computation
        // thread, and the subscriber runs on the main thread. In RxJava 3 a null from map becomes
        // an error, so skipped or empty frames reach the error consumer, which logs and clears
        // isDecoding.
        Single<String> source = Single.just(" ");
        disposable.add(source.observeOn(Schedulers.computation()).map((s) -> decodeFrame(imageReader, s)).observeOn(AndroidSchedulers.mainThread())
                .subscribe((sResult) -> onResultFound(sResult), (throwable) -> {
                    Timber.e("Error during image processing");
                    isDecoding = false;
                }));
    }

    private CameraCaptureSession.StateCallback createSessionCallback() {
        return new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession session) {
                try {
                    // Kept so that release can close it.
                    captureSession = session;
                    SurfaceHolder surfaceHolder = CameraScannerView.this.getHolder();
                    // Without a holder there is no preview surface to target, and this is reported
                    // as an error.
                    if (surfaceHolder != null) {
                        CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        captureBuilder.addTarget(surfaceHolder.getSurface());
                        captureBuilder.addTarget(imageReader.getSurface());
                        setAndLockCameraOrientation(captureBuilder);
                        // A repeating request keeps frames flowing to both targets with no further
                        // calls, and no capture callback is registered.
                        session.setRepeatingRequest(captureBuilder.build(), null, backgroundHandler);
                    } else {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession session) {
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onClosed(CameraCaptureSession session) {
                // Quitting lets pending handler messages finish. join waits for the thread to end,
                // but it is skipped when this callback already runs on that thread, because
                // joining it there would never return. The reader is closed last.
                captureSession = null;
                backgroundThread.quitSafely();
                if (Thread.currentThread() != backgroundThread) {
                    try {
                        backgroundThread.join();
                    } catch (InterruptedException e) {
                    }
                }
                if (imageReader != null) {
                    imageReader.close();
                }
            }
        };
    }

    /**
     * Sizes are sorted by area, smallest first. result needs at least 320x240 pixels and a width
     * of 640 to 1280. fallback needs only the pixel count and the 1280 width cap, and it starts as
     * the largest size. fallback wins if no result qualifies or if it matches the ratio more than
     * 0.3 better. Example with only 640x480 and 1280x720 offered for a 1920x1080 frame (ratio
     * 1.778): 640x480 (difference 0.444) is taken first, then 1280x720 (difference 0) replaces it
     * and is returned.
     */
    private Size chooseBestSize(SurfaceHolder holder, Size[] choices) {
        Rect surfaceFrame = holder.getSurfaceFrame();
        float viewAspectRatio = aspectRatio(surfaceFrame.width(), surfaceFrame.height());
        // Arrays.asList is backed by choices, so sorting also reorders the caller's array.
        List<Size> preferredSizes = Arrays.asList(choices);
        Collections.sort(preferredSizes, (lhs, rhs) ->
                lhs.getHeight() * lhs.getWidth() - rhs.getHeight() * rhs.getWidth());

        // An empty choices array throws here, and surfaceChanged reports that as an error.
        Size fallbackSize = preferredSizes.get(preferredSizes.size() - 1);
        float fallbackDiff = 1024;

        Size result = null;
        // 1024 is far above ordinary ratio differences, so the first size that passes the limits
        // is normally accepted.
        float diff = 1024;
        for (int i = 0; i < preferredSizes.size(); i++) {
            Size size = preferredSizes.get(i);
            long pixelCount = size.getWidth() * size.getHeight();
            float sizeAspect = aspectRatio(size.getWidth(), size.getHeight());
            float rel = Math.abs(sizeAspect - viewAspectRatio);
            // tolerance grows with the index, so larger sizes are slightly favoured
            float heuristicCoeff = i * 0.01f;
            if (pixelCount >= 320 * 240 && size.getWidth() <= 1280 && rel <= fallbackDiff + heuristicCoeff) {
                fallbackSize = size;
                fallbackDiff = rel;
            }
            if (pixelCount >= 320 * 240 && size.getWidth() <= 1280 && size.getWidth() >= 640 && rel <= diff + heuristicCoeff) {
                result = size;
                diff = rel;
            }
        }
        return result == null || fallbackDiff + 0.3f < diff ? fallbackSize : result;
    }

    private float aspectRatio(int width, int height) {
        // Long side divided by short side, so the result is at least 1 and ignores orientation:
        // 1080x1920 and 1920x1080 both give 1.778. A zero side with a non-zero other side gives
        // Infinity rather than an exception.
        return (float) Math.max(width, height) / (float) Math.min(width, height);
    }

    /**
     * Locks the activity to its current screen orientation and sets JPEG_ORIENTATION to the sensor
     * orientation minus the display rotation, modulo 360. Example: sensor 90 at ROTATION_0 gives
     * 90, and at ROTATION_270 gives (90 - 270 + 360) % 360 = 180. Nothing happens while
     * cameraDeviceId is null.
     */
    private void setAndLockCameraOrientation(CaptureRequest.Builder builder) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int deviceOrientation = getDeviceDefaultOrientation();
        int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // A device whose natural orientation is landscape uses the other side of each mapping
        // below: at ROTATION_90 it locks to reverse portrait instead of landscape.
        boolean isDeviceTablet = (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE);

        try {
            if (cameraDeviceId != null) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraDeviceId);
                int sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                int result = 0;

                switch (rotation) {
                    case Surface.ROTATION_0:
                        currentOrientation = (isDeviceTablet) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case Surface.ROTATION_90:
                        currentOrientation = (isDeviceTablet) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        result = 90;
                        break;
                    case Surface.ROTATION_180:
                        currentOrientation = (isDeviceTablet) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        result = 180;
                        break;
                    case Surface.ROTATION_270:
                        currentOrientation = (isDeviceTablet) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        result = 270;
                        break;
                }
                activity.setRequestedOrientation(currentOrientation); // Lock the screen orientation to the current one.
                result = (sensorOrientation - result + 360) % 360;
                builder.set(CaptureRequest.JPEG_ORIENTATION, result);
            }
        } catch (CameraAccessException cameraEx) {
            // The exception can only come from reading the characteristics, so in that case no
            // orientation has been locked.
            callback.onError();
        }
    }

    /**
     * Infers the natural orientation from the current rotation and configuration. Landscape at
     * rotation 0 or 180, or portrait at rotation 90 or 270, means the unrotated display is
     * landscape. Example: a portrait configuration at ROTATION_90 gives ORIENTATION_LANDSCAPE, and
     * any other combination gives portrait.
     */
    protected int getDeviceDefaultOrientation() {

        Configuration config = getResources().getConfiguration();

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        int defaultOrientation;

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            defaultOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            defaultOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            defaultOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        return defaultOrientation;
    }

    /**
     * Runs on a computation thread. While another decode runs, the newest image is acquired and
     * closed at once so the reader's buffers are freed, and null is returned. Otherwise the frame
     * is converted and passed to decodeImage, and isDecoding stays true until the outcome reaches
     * the main thread.
     */
    private String decodeFrame(ImageReader imageReader, String s) throws Throwable {
        if (isDecoding) {

            Image image = imageReader.acquireLatestImage();
            if (image != null) {
                image.close();
            }
            return null;
        }
        isDecoding = true;
        // Decodes on this view run one at a time under its monitor.
        synchronized (this) {
            if (!stopped) {
                Image image = imageReader.acquireLatestImage();
                if (image != null && callback != null) {
                    int imageWidth = image.getWidth();
                    int imageHeight = image.getHeight();
                    // Three bytes per pixel for packed RGB, so a 640x480 frame needs 921600 bytes.
                    byte[] data = new byte[imageWidth * 3 * imageHeight];
                    yuvToRgb(image, data);
                    String result = callback.decodeImage(data, imageWidth, imageHeight);
                    image.close();
                    return result;
                }
                // With no image or no listener nothing will be reported, so the flag is cleared
                // here.
                isDecoding = false;
            }
            return null;
        }
    }

    /**
     * Writes packed R, G, B rows of imageWidth pixels into data. Each plane is copied from its
     * start. Luma uses its own row stride, and both chroma planes are read with the V plane's row
     * and pixel strides.
     */
    private void yuvToRgb(Image image, byte[] data) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        ByteBuffer yPlane = image.getPlanes()[0].getBuffer();
        ByteBuffer uPlane = image.getPlanes()[1].getBuffer();
        ByteBuffer vPlane = image.getPlanes()[2].getBuffer();
        byte[] y = new byte[yPlane.remaining()];
        yPlane.rewind();
        yPlane.get(y);
        byte[] u = new byte[uPlane.remaining()];
        uPlane.rewind();
        uPlane.get(u);
        byte[] v = new byte[vPlane.remaining()];
        vPlane.rewind();
        vPlane.get(v);
        int uv_pixelStride = image.getPlanes()[2].getPixelStride();
        int uv_rowStride = image.getPlanes()[2].getRowStride();
        int y_rowStride = image.getPlanes()[0].getRowStride();

        for (int j = 0; j < imageHeight; j++) {
            for (int i = 0; i < imageWidth; i++) {
                int offset = j * imageWidth + i;
                // Each 2x2 pixel block shares one chroma sample; for example, pixels (i=4, j=5)
                // and (i=5, j=5) both read chroma row 2, column 2.
                int uv_offset = (j >> 1) * uv_rowStride + (i >> 1) * uv_pixelStride;
                int y1 = y[j * y_rowStride + i];
                int u1 = u[uv_offset];
                int v1 = v[uv_offset];
                int y2 = y1;
                // Java bytes are signed, so a negative luma byte is moved up by adding 255.
                if (y2 < 0) y2 = (y2 + 255);
                // Chroma is centred on zero: bytes 0 to 127 drop by 128, and negative bytes rise
                // by 127.
                if (u1 < 0) u1 += 127;
                else u1 -= 128;
                if (v1 < 0) v1 += 127;
                else v1 -= 128;

                // Sums of shifts replace multiplications: red adds about 1.406 times V, blue adds
                // about 1.766 times U, and green subtracts about 0.156 times U and 0.281 times V.
                // Example: v1 = 32 gives r = y2 + 32 + 8 + 4 + 1 = y2 + 45.
                int r = y2 + v1 + (v1 >> 2) + (v1 >> 3) + (v1 >> 5);
                int g = y2 - (u1 >> 2) + (u1 >> 4) + (u1 >> 5) - (v1 >> 1) + (v1 >> 3) + (v1 >> 4) + (v1 >> 5);
                int b = y2 + u1 + (u1 >> 1) + (u1 >> 2) + (u1 >> 6);
                // Each channel is clamped to 0 to 255 before it is stored as a byte.
                if (r < 0) r = 0;
                else if (r > 255) r = 255;
                if (g < 0) g = 0;
                else if (g > 255) g = 255;
                if (b < 0) b = 0;
                else if (b > 255) b = 255;
                data[offset * 3] = (byte) r;
                data[offset * 3 + 1] = (byte) g;
                data[offset * 3 + 2] = (byte) b;
            }
        }
    }

    /**
     * Nulling callback first stops late camera callbacks and onResultFound from reporting. Once
     * the session closes, its onClosed ends the background thread and closes the reader. Disposing
     * cancels pending decode subscriptions, and the null device lets a later surfaceChanged reopen
     * the camera.
     */
    @Override
    public void release() {
        callback = null;
        stopped = true;
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        getHolder().setFixedSize(0, 0);
        disposable.dispose();
        cameraManager = null;
    }

    @Override
    public void restart() {
        // New listeners and a new background thread are created, and the new surface callback
        // is registered with the holder.
        stopped = false;
        // isDecoding is static and may still be true from the stopped run, so it is cleared here
        // to let frames decode again.
        isDecoding = false;
        callback = resultCallback;
        // release set the manager to null, so it is fetched again before the new surface callback
        // uses it.
        cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        disposable = new CompositeDisposable();
        // The old surface callback is removed before the new one is added, so only one reacts to
        // surface changes.
        getHolder().removeCallback(surfaceHolderCallback);
        captureSessionListener = createSessionCallback();
        surfaceHolderCallback = createSurfaceCallback();
        getHolder().addCallback(surfaceHolderCallback);
        backgroundThread = new HandlerThread("Camera Background");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }
}
