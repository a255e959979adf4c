/*
 * Hosts a camera scanner and forwards its outcomes to a CameraListener, which is the parent
 * fragment if it implements the interface and otherwise the host context. onCreateView builds the
 * CameraScanner inside the inflated layout, and onDestroyView stops it. On enter, scanning starts
 * when the transition animation ends, or at once if there is none. Captured codes and timeouts are
 * passed on and then stop the scanner, while general errors are passed on and leave it running.
 * Consumers can pause, restart or query the scanner through the public methods.
 */
package com.db.pbc.phototan.db.ui.camera;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import com.db.pbc.phototan.db.binding.FragmentCameraBinding;
import com.db.pbc.phototan.db.camera.CameraScanner;
import com.db.pbc.phototan.db.error.ApplicationException;
import com.db.pbc.phototan.db.error.TimeoutErrorInfo;
import com.db.pbc.phototan.db.views.Header;

public class CameraFragment
    extends Fragment
    implements CameraScanner.CameraCaptureListener {

    /**
     * Argument key under which newInstanceWithTitle stores the optional header title.
     */
    private static final String HEADER_TITLE = "HEADER_TITLE";

    private CameraListener listener;

    private CameraScanner delegateCapture;

    /**
     * Returns null when no arguments were set, as with newInstance, so no header gets configured.
     */
    private String getHeaderTitle() {
        if (getArguments() != null) {
            return getArguments().getString(HEADER_TITLE);
        }

        return null;
    }

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    public static CameraFragment newInstanceWithTitle(final String headerTitle) {
        CameraFragment fragment = newInstance();
        Bundle args = new Bundle();
        args.putString(HEADER_TITLE, headerTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from consumer to restart the capture.
     */
    public void resumeCapture() {
        // delegateCapture is assigned only in onCreateView, so this, pauseCapture and isCapturing
        // need the view to exist first. Stop comes before start, so a call made while scanning
        // begins a fresh scan.
        delegateCapture.stop();
        delegateCapture.start(this);
    }

    /**
     * Called from consumer to stop the capture.
     */
    public void pauseCapture() {
        delegateCapture.stop();
    }

    /** {@inheritDoc} */
    @Override
    public void onAttach(Context context) {
        // Starts as the context and is replaced by the parent fragment only when that parent
        // implements CameraListener.
        Object host = context;

        super.onAttach(context);

        // A listening parent takes precedence over the context.
        if (getParentFragment() instanceof CameraListener) {
            host = getParentFragment();
        }
        // Otherwise the context must be the listener:
        else if (!(context instanceof CameraListener)) {
            // Reached only when neither the parent fragment nor the context implements
            // CameraListener, so the fragment never attaches without a listener.
            throw new IllegalStateException("Activity must implement OnCameraResultListener");
        }

        listener = (CameraListener) (host);
    }

    /** {@inheritDoc} */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // On enter, the capture starts once the animation ends, or right away without one.
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

        // The animation is loaded and hooked only when super returned none and nextAnim names a
        // resource. In every other case an entering fragment starts capture right away: for
        // example, nextAnim 0 on enter starts it at once. An exit never starts it.
        if ((anim == null) && (nextAnim != 0)) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            anim.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Do nothing...
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Exit animations end here too, so the enter flag keeps a leaving fragment
                        // from starting the scanner.
                        if (enter) {
                            delegateCapture.start(CameraFragment.this);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // Do nothing...
                    }
                }
            );
        } else if (enter) {
            delegateCapture.start(CameraFragment.this);
        }

        return anim;
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the binding root is returned for the fragment manager to
        // attach.
        FragmentCameraBinding view = FragmentCameraBinding.inflate(inflater);

        // Optional header title.
        String headerText = getHeaderTitle();
        if (headerText != null) {
            // Only instances built with a title configure and show the header.
            setupHeader(view.cameraHeader, headerText);
        }

        // Set up the camera scanner instance.
        delegateCapture = new CameraScanner(this, view.cameraLayout);

        return view.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Stops the scanner before the view whose layout hosts it is torn down.
        delegateCapture.stop();
        super.onDestroyView();
    }

    /** {@inheritDoc} */
    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host so it is not held after detachment.
        listener = null;
    }

    /** {@inheritDoc} */
    @Override
    public void onResult(String code) {
        // The code reaches the listener before the scanner stops; another scan then needs
        // resumeCapture.
        listener.onCodeCaptured(code);
        delegateCapture.stop();
    }

    /** {@inheritDoc} */
    @Override
    public void onError() {
        // Reports a generic ApplicationException and, unlike a result or a timeout, leaves the
        // scanner running.
        listener.onCaptureError(new ApplicationException());
    }

    @Override
    public void onPreviewReady() {
        // Do nothing
    }

    /** {@inheritDoc} */
    @Override
    public void onTimeout() {
        // A timeout is reported as TimeoutErrorInfo, and the scanner then stays stopped until
        // resumeCapture.
        listener.onCaptureError(new TimeoutErrorInfo());
        delegateCapture.stop();
    }

    /**
     * Tells whether the scanner is running.
     */
    public boolean isCapturing() {
        return delegateCapture.isRunning();
    }

    private void setupHeader(final Header header, final String headerText) {
        header.setHeaderText(headerText);
        // The header's left button reports cancellation to the listener instead of navigating
        // itself.
        header.setLeftButtonListener(this::onHeaderBackClicked);
        header.setVisibility(View.VISIBLE);
    }

    private void onHeaderBackClicked(View v) {
        listener.onCameraCancelled();
    }
}
