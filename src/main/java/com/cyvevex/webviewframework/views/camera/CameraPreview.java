/*
 * Shows the back camera's live preview on a SurfaceView and hands its frames to a
 * CameraPreviewCallback for decoding. The constructor opens the camera; once the surface exists,
 * the preview size, NV21 format, focus mode and orientation are set and a single preview buffer is
 * queued. Each frame is decoded on a new thread, and the buffer goes back to the camera only when
 * nothing was found, so frames stop after a hit until resume(). release() and the decode step lock
 * the same instance, so buffers are not torn down mid-decode.
 */
package com.cyvevex.webviewframework.views.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Vibrator;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyvevex.webviewframework.views.BridgeActivity;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraPreview extends SurfaceView {

  private Camera camera;
  private int cameraId;
  private byte[] previewBuffer;
  private byte[] convertBuffer;
  /**
   * Set after a hit, by pause() and by release(); while it is set, frames arrive but are not
   * decoded.
   */
  private boolean paused = false;
  /**
   * Set by chooseFocusMode; true starts the repeating autofocus requests.
   */
  private boolean continuousFocus = false;
  private final BridgeActivity activity;

  public CameraPreview(final BridgeActivity activity, CameraPreviewCallback callback) {
    super(activity.getApplicationContext());
    this.activity = activity;
    this.callback = callback;
    // Open the camera
    try {
      // Takes the first back-facing camera; if there is none, cameraId stays 0 and camera 0 is
      // opened.
      for (int i = 0, count = Camera.getNumberOfCameras(); i < count; i++) {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(i, info);
        if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
          cameraId = i;
          break;
        }
      }
      camera = Camera.open(cameraId);
    } catch (Exception e) {
      // On failure the constructor returns early with camera null and no surface callback, so the
      // preview never starts.
      if (callback != null) {
        callback.onCameraError();
      }
      return;
    }
    // Add the callback
    camera.setPreviewCallbackWithBuffer(previewCallback);
    // Add a callback to make the camera active when the surface is ready
    getHolder().addCallback(surfaceCallback);
    // Legacy surface type setting
    getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      // Do nothing
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      try {
        // Choose a preview size
        Size previewSize = choosePreviewSize(holder, camera);
        int width = previewSize.width;
        int height = previewSize.height;
        Parameters params = camera.getParameters();
        params.setPreviewSize(width, height);
        // Set these corresponding formats
        params.setPreviewFormat(ImageFormat.NV21);
        // Choose the focus mode
        params.setFocusMode(chooseFocusMode(camera));
        camera.setParameters(params);
        // Rotate appropriately to match the phone's rotation
        setCameraDisplayOrientation(activity, cameraId, camera);
        // Start the preview
        try {
          camera.setPreviewDisplay(holder);
        } catch (IOException e) {
          return;
        }
        // NV21 uses 1.5 bytes per pixel, so 640x480 needs 460800 bytes; the converted buffer holds
        // 3 bytes per pixel, 921600.
        previewBuffer = new byte[(int) (width * height * 1.5F)];
        convertBuffer = new byte[(int) (3F * height * width)];
        // Use the buffers
        camera.addCallbackBuffer(previewBuffer);
        camera.startPreview();
        requestAutoFocus();
        // Success
        callback.onCameraReady();
      } catch (Exception e) {
        // Any failure above, including a null size from choosePreviewSize, is reported as a camera
        // error.
        callback.onCameraError();
      }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      // Do nothing
    }
  };

  /**
   * Compares each supported size's width/height with the surface's height/width and keeps only
   * sizes of at least 76800 pixels (for example 320x240) that are at most 800 wide. Sizes are
   * sorted by ascending area and ties are taken with <=, so the larger of two equally close sizes
   * wins. Returns null when no size qualifies.
   */
  private Size choosePreviewSize(SurfaceHolder holder, Camera camera) {
    Rect surfaceFrame = holder.getSurfaceFrame();
    float targetRatio = (float) surfaceFrame.height() / surfaceFrame.width();
    List<Size> sizes = camera.getParameters().getSupportedPreviewSizes();
    Collections.sort(sizes, new Comparator() {
      public int compareSizes(Size lhs, Size rhs) {
        return lhs.width * lhs.height - rhs.width * rhs.height;
      }

      @Override
      public int compare(Object lhs, Object rhs) {
        return compareSizes((Size) lhs, (Size) rhs);
      }
    });
    // The first candidate is the closest of all qualifying sizes; the second is the closest among
    // widths 600 to 800.
    Size optimalPreviewSize1 = null, optimalPreviewSize2 = null;
    float minWH = 999;
    float maxWH = 999;
    for (Size size : sizes) {
      int sizeI = size.width * size.height;
      float currRatio = (float) size.width / size.height;
      float w = Math.abs(currRatio - targetRatio);
      if (sizeI >= 76800 && size.width <= 800 && w <= minWH) {
        minWH = w;
        optimalPreviewSize1 = size;
      }
      if (sizeI >= 76800 && size.width <= 800 && size.width >= 600 && w <= maxWH) {
        maxWH = w;
        optimalPreviewSize2 = size;
      }
    }
    // The 600-to-800 candidate wins unless its ratio error is more than 0.3 worse; for example,
    // errors of 0.05 and 0.2 differ by 0.15, so it is chosen.
    if (optimalPreviewSize2 != null && Math.abs(minWH - maxWH) <= .3) {
      return optimalPreviewSize2;
    } else {
      return optimalPreviewSize1;
    }
  }

  /**
   * Prefers macro, then auto, then fixed, otherwise the first listed mode; only macro and auto
   * turn on the repeated focus requests.
   */
  private String chooseFocusMode(Camera camera) {
    Parameters params = camera.getParameters();
    List<String> focusModes = params.getSupportedFocusModes();
    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
      continuousFocus = true;
      return Camera.Parameters.FOCUS_MODE_MACRO;
    } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
      continuousFocus = true;
      return Camera.Parameters.FOCUS_MODE_AUTO;
    } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
      continuousFocus = false;
      return Camera.Parameters.FOCUS_MODE_FIXED;
    } else {
      continuousFocus = false;
      return focusModes.get(0);
    }
  }

  /**
   * For a sensor mounted at 90 degrees, ROTATION_0 gives (90-0+360)%360 = 90 and ROTATION_90 gives
   * 0.
   */
  public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
    CameraInfo info = new CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    int degrees = 0;
    switch (rotation) {
    case Surface.ROTATION_0:
      degrees = 0;
      break;
    case Surface.ROTATION_90:
      degrees = 90;
      break;
    case Surface.ROTATION_180:
      degrees = 180;
      break;
    case Surface.ROTATION_270:
      degrees = 270;
      break;
    }
    int result = (info.orientation - degrees + 360) % 360;
    camera.setDisplayOrientation(result);
  }

  /**
   * Each completed focus posts the next request one second later on this view; an exception, such
   * as one after release, ends the loop quietly.
   */
  private void requestAutoFocus() {
    if (continuousFocus) {
      camera.autoFocus(new AutoFocusCallback() {
        @Override
        public void onAutoFocus(final boolean success, final Camera focusCamera) {
          CameraPreview.this.postDelayed(new Runnable() {
            @Override
            public void run() {
              try {
                if (focusCamera != null) {
                  requestAutoFocus();
                }
              } catch (Exception e) {
                // ignore
              }
            }
          }, 1000L);
        }
      });
    }
  }

  private final PreviewCallback previewCallback = new PreviewCallback() {
    @Override
    public void onPreviewFrame(final byte[] frame, final Camera camera) {
      // A new thread for each frame; with a single queued buffer, the next frame arrives only
      // after this one gives the buffer back.
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            // Decode the frame
            Object result = null;
            // Shares the instance lock with release(), so the camera and buffers are not released
            // while a frame is being decoded.
            synchronized (CameraPreview.this) {
              if (!paused) {
                Size size = camera.getParameters().getPreviewSize();
                int width = size.width;
                int height = size.height;
                // Optionally decode directly from the YUV420 frame
                if (callback != null) {
                  // SCAN_USE_YUV420 passes the raw NV21 frame; otherwise the frame is first
                  // converted into convertBuffer.
                  if (activity.config.getBoolean("SCAN_USE_YUV420")) {
                    result = callback.decodeFrame(frame, width, height);
                  } else {
                    CameraPreviewConverter.convertNv21ToRgb(frame, convertBuffer, width, height);
                    result = callback.decodeFrame(convertBuffer, width, height);
                  }
                }
              }
            }
            // There is something?!
            if (callback != null && result != null && !paused) {
              ((Vibrator) getContext().getSystemService("vibrator")).vibrate(100);
              // Now dispatch :)
              paused = true;
              // The buffer is held back after a hit, so frames stop until resume() queues it
              // again.
              callback.onCodeScanned(result);
            } else {
              camera.addCallbackBuffer(previewBuffer);
            }
          } catch (Exception e) {
            // Nothing...
          }
        }
      }).start();
    }
  };

  private CameraPreviewCallback callback;

  /**
   * Sets paused first so decode threads that finish afterwards skip dispatching a result.
   */
  public synchronized void release() {
    if (camera != null) {
      paused = true;
      // Cancel pending focus
      camera.cancelAutoFocus();
      // Stop the camera
      camera.stopPreview();
      camera.setPreviewCallback(null);
      getHolder().removeCallback(surfaceCallback);
      camera.release();
      camera = null;
      previewBuffer = null;
      convertBuffer = null;
    }
  }

  /**
   * Frames keep arriving and their buffer is returned, but they are not decoded.
   */
  public void pause() {
    paused = true;
  }

  /**
   * Requeues the single buffer, which restarts the frame flow after a hit; the camera must still
   * be open.
   */
  public void resume() {
    paused = false;
    camera.addCallbackBuffer(previewBuffer);
  }

}
