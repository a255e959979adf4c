/*
 * Runs a scan session for the activity. start() waits a configured delay, then adds a
 * CameraPreview to the activity's preview holder, draws a row of seven dots with a bouncing
 * highlight, and arms a timeout. Camera events arrive through the CameraPreviewCallback methods,
 * possibly off the UI thread, and are passed to the current CaptureCallback on the UI thread;
 * frame decoding is handed to the activity. pause() and resume() stop and restart the timeout and
 * the frame flow. stop() clears the callback, the timers, any pending setup and every child of the
 * holder, so a later start() begins from scratch.
 */
package com.cyvevex.webviewframework.views;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvevex.webviewframework.views.camera.CameraPreview;
import com.cyvevex.webviewframework.views.camera.CameraPreviewCallback;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Manages the scan mode of the activity. Used to display an animated progress
 * bar.
 */
public class DelegateCapture implements CameraPreviewCallback {

  /**
   * Receives scan outcomes; this class invokes each method on the UI thread, and only while it is
   * the callback set by the latest start().
   */
  public interface CaptureCallback {
    public void onTimeout();

    public void onCodeScanned(Object result);

    public void onCameraReady();

    public void onCameraError();
  }

  private CaptureCallback callback;

  public DelegateCapture(BridgeActivity activity) {
    this.activity = activity;
  }

  private Drawable dotDrawable1;
  private Drawable dotDrawable2;
  private Timer timeoutTimer;
  private Timer animationTimer;
  private ImageView[] dots;
  /**
   * True from start() until stop(); it blocks a second delayed setup and tells pause() and
   * resume() whether there is anything to act on.
   */
  private boolean started;
  private CameraPreview cameraPreview;
  private final BridgeActivity activity;
  /**
   * Main-thread handler holding the delayed setup posted by start(), so stop() can drop it before
   * it runs.
   */
  private final Handler mHandler = new Handler(Looper.getMainLooper());

  private int dpToPx(int dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
  }

  /**
   * The Timer fires on its own thread, so the work is moved onto the UI thread and callback is
   * read there; a stop() in between therefore silences the timeout.
   */
  private void startTimeoutTimer() {
    int delay = activity.config.getInt("SCAN_TIMEOUT_MSECS");
    // Cancelling first stops resume() or a repeated start() from leaving an earlier timer alive to
    // fire a stale timeout.
    cancelTimeoutTimer();
    timeoutTimer = new Timer();
    timeoutTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // Run on UI thread
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (callback != null) {
              callback.onTimeout();
            }
          }
        });
      }
    }, delay);
  }

  private void cancelTimeoutTimer() {
    if (timeoutTimer != null) {
      timeoutTimer.cancel();
      timeoutTimer = null;
    }
  }

  // Animate dots
  private void startDotAnimation() {
    // Moves the highlight one dot every DELAY_CAPTURE_ANIM ms, starting one period after the call.
    int delayAnim = activity.config.getInt("DELAY_CAPTURE_ANIM");
    cancelDotAnimation();
    animationTimer = new Timer();
    animationTimer.schedule(new TimerTask() {
      // The index lives in the task, so each new animation restarts from the first dot, stepping
      // forward.
      private int currentDot = 0;
      private int delta = 1;

      @Override
      public void run() {
        // Run on UI thread
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            int newIndex = currentDot + delta;
            // Reverses at either end of the seven dots: the index climbs from 0 to 6, flips, falls
            // back to 0 and flips again, so newIndex stays within 0..6.
            if (newIndex == 0 || newIndex == 6) {
              delta *= -1;
            }
            // Relies on createDots() having filled dots before this timer was started, as the
            // setup in start() does.
            ImageView dotOff = dots[currentDot];
            ImageView dotOn = dots[newIndex];
            dotOff.setImageDrawable(dotDrawable1);
            dotOn.setImageDrawable(dotDrawable2);
            currentDot = newIndex;
          }
        });
      }
    }, delayAnim, delayAnim);
  }

  private void cancelDotAnimation() {
    if (animationTimer != null) {
      animationTimer.cancel();
      animationTimer = null;
    }
  }

  /**
   * The preview goes in at index 0 so the dots added afterwards draw above it; SCAN_FOREGROUND
   * also raises the whole holder above its siblings.
   */
  private void showCameraPreview() {
    // Creates the preview view
    if (cameraPreview == null) {
      cameraPreview = new CameraPreview(activity, this);
    }
    // Adds the view
    activity.cameraPreviewHolder.addView(cameraPreview, 0);
    // optionally brings it to the foreground
    if (activity.config.getBoolean("SCAN_FOREGROUND")) {
      activity.cameraPreviewHolder.bringToFront();
    }
  }

  /**
   * getWidth() is read here, so the holder must already be laid out for the spacing to span it.
   */
  private void createDots() {
    // Get drawables
    dotDrawable1 = activity.getDrawableByName("cameradot1");
    dotDrawable2 = activity.getDrawableByName("cameradot2");
    // Add the row of dots
    ViewGroup previewHolderView = activity.cameraPreviewHolder;
    dots = new ImageView[7];
    int noDots = dots.length;
    int p = dpToPx(20);
    int r = dpToPx(40);
    // Gap between the left edges of the dots: with a 1080 px holder at density 3, p=60 and r=120,
    // so t=(1080-60-120)/6=150; the dots start at 30, 180, ... 930 px and the last ends at 1050.
    int t = (previewHolderView.getWidth() - p - r) / (noDots - 1);
    for (int i = 0; i < noDots; i++) {
      // Create the image
      dots[i] = new ImageView(activity);
      dots[i].setImageDrawable(dotDrawable1);
      dots[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      previewHolderView.addView(dots[i], r, r);
      ViewGroup.LayoutParams params = dots[i].getLayoutParams();
      // The cast only works when the holder produces FrameLayout params from addView, as a
      // FrameLayout does.
      FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
      frameParams.leftMargin = (int) (dpToPx(10) + i * t);
      frameParams.topMargin = dpToPx(10);
      frameParams.gravity = Gravity.TOP;
      dots[i].setLayoutParams(frameParams);
    }
  }

  /**
   * Called on the preview's decode thread; CameraPreview treats any non-null result as a
   * successful scan.
   */
  @Override
  public Object decodeFrame(byte[] frame, int width, int height) {
    return activity.decodeImage(frame, width, height);
  }

  public void stop() {
    // Change state
    started = false;
    // Nulling the callback first means UI-thread runnables that are already queued find nothing to
    // call.
    callback = null;
    // Drops the delayed setup from start() if it has not yet run.
    mHandler.removeCallbacksAndMessages(null);
    // Cancel timer
    cancelTimeoutTimer();
    cancelDotAnimation();
    // Get rid of camera preview
    if (cameraPreview != null) {
      cameraPreview.release();
      cameraPreview = null;
    }
    // Removes the preview and all the dots, so the next setup recreates them.
    activity.cameraPreviewHolder.removeAllViews();
  }

  /**
   * Arguments are in dp and are converted to pixels before being applied to the holder's margins.
   */
  public void setPreviewMargins(int top, int right, int bottom, int left) {
    // Get the layout
    ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) activity.cameraPreviewHolder.getLayoutParams();
    // Apply
    layout.topMargin = dpToPx(top);
    layout.leftMargin = dpToPx(right);
    layout.bottomMargin = dpToPx(bottom);
    layout.rightMargin = dpToPx(left);
    activity.cameraPreviewHolder.setLayoutParams(layout);
  }

  /**
   * The first call schedules setup after DELAY_CAPTURE_LOAD ms, plus DELAY_SPLASHSCREEN ms while
   * the splash view is visible (for example 500 + 2000 = 2500 ms). Later calls before stop() only
   * install the new callback, resume frames and restart the timeout.
   */
  public void start(CaptureCallback cb) {
    // Init
    this.callback = cb;
    // Not yet started
    if (!started) {
      started = true;
      // Get delay
      int delay = activity.config.getInt("DELAY_CAPTURE_LOAD");
      if (activity.splashView.getVisibility() == View.VISIBLE) {
        delay += activity.config.getInt("DELAY_SPLASHSCREEN");
      }
      // Put the display-and-configure-preview part in a Handler
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // In case it changed
          if (started) {
            // Get stuff ready
            showCameraPreview();
            // createDots() must run before startDotAnimation(), because the animation indexes the
            // dots array built here.
            createDots();
            startTimeoutTimer();
            startDotAnimation();
          }
        }
      }, delay);
    }
    // Already started, just resume
    else {
      // The delayed setup may not have run yet, in which case cameraPreview is still null.
      if (cameraPreview != null) {
        cameraPreview.resume();
      }
      startTimeoutTimer();
    }
  }

  /**
   * Reached from the preview's decode thread; the result is passed on only if a callback is still
   * set when the UI thread runs it.
   */
  @Override
  public void onCodeScanned(final Object result) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (callback != null) {
          callback.onCodeScanned(result);
        }
      }
    });
  }

  /**
   * Stops only the timeout and frame decoding; the dot animation keeps running.
   */
  public void pause() {
    if (started) {
      cancelTimeoutTimer();
      if (cameraPreview != null) {
        cameraPreview.pause();
      }
    }
  }

  /**
   * Arms a full new timeout rather than the time that remained, and requeues the preview buffer so
   * decoding continues, including after a scan paused it.
   */
  public void resume() {
    if (started) {
      startTimeoutTimer();
      if (cameraPreview != null) {
        cameraPreview.resume();
      }
    }
  }

  /**
   * Camera readiness and errors come from CameraPreview and are moved onto the UI thread with the
   * same null check as the timeout.
   */
  @Override
  public void onCameraReady() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (callback != null) {
          callback.onCameraReady();
        }
      }
    });
  }

  @Override
  public void onCameraError() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (callback != null) {
          callback.onCameraError();
        }
      }
    });
  }

}
