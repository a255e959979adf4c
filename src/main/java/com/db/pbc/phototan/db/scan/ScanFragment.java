/*
 * Hosts the activation-code scan step. A child container shows either the permission instructions
 * or the camera, and the presenter picks which from the camera permission result. Captured codes,
 * capture errors and timeouts go from the camera to the presenter, which answers with loading,
 * success or error dialogs; dismissing a popup restarts the camera through onRetry. The hosting
 * activity must implement ScanListener and is told when scanning finishes. Capture pauses in
 * onPause and resumes in onResume unless the error dialog is present.
 */
package com.db.pbc.phototan.db.scan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.binding.ScanBinding;
import com.db.pbc.phototan.db.activation.ui.HeaderFragment;
import com.db.pbc.phototan.db.camera.permission.ScanPermissionFragment;
import com.db.pbc.phototan.db.ui.camera.CameraFragment;
import com.db.pbc.phototan.db.ui.camera.CameraListener;
import com.db.pbc.phototan.db.ui.error.popup.ThrowableErrorDialog;
import com.db.pbc.phototan.db.popup.SuccessFragment;
import com.db.pbc.phototan.db.utils.CameraPermission;

public class ScanFragment extends HeaderFragment<ScanPresenter>
        implements ScanView, ScanPermissionFragment.ScanPermissionListener, CameraListener,
        SuccessFragment.SuccessListener, ThrowableErrorDialog.ThrowableErrorPopupListener {

    private static final String DIALOG_SCAN_LOADING = "dialog_scan_loading";
    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * Scheme combined with the package name to address the app details page in system settings.
     */
    private static final String PACKAGE_SCHEME_PREFIX = "package";

    /**
     * Null until showCameraFragment runs, so the lifecycle methods check it before use.
     */
    private CameraFragment cameraFragment;
    /**
     * Created in showLoading; showSuccess and hideLoading act on this same instance, so
     * showLoading must run before them.
     */
    private SuccessFragment progressPopup;
    @Nullable
    private ScanListener listener;

    public interface ScanListener {
        void onScanFinished();
    }

    public static ScanFragment newInstance(String subtitle) {
        ScanFragment fragment = new ScanFragment();
        Bundle args = HeaderFragment.subtitleArgs(subtitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        ScanBinding binding = ScanBinding.inflate(inflater);
        bindSubtitle(binding.headerScan.tvActivationStep);
        return binding.getRoot();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throwing here makes a host without ScanListener fail at attach time.
        if (context instanceof ScanListener) {
            listener = (ScanListener) context;
        } else {
            throw new IllegalStateException("Activity must implement ScanListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter asks for camera permission once the view exists, and the result decides
        // between instructions and camera.
        presenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // the camera is resumed only while no error dialog is shown
        if (errorDialogIsAbsent()) {
            startCamera();
        }
    }

    @Override
    public void onPause() {
        // Covers the case where no camera fragment was ever created, for example when permission
        // was not granted.
        if (cameraFragment != null) {
            cameraFragment.pauseCapture();
        }
        super.onPause();
    }

    @Override
    public void showInstructions() {
        // Uses replace on the shared container, so the instructions and the camera never show at
        // the same time.
        showFragment(ScanPermissionFragment.newInstance());
    }

    @Override
    public void showCameraFragment() {
        // Each call makes a new camera fragment, and this field then points to the latest one for
        // the pause and resume logic.
        cameraFragment = CameraFragment.newInstance();
        showFragment(cameraFragment);
    }

    @Override
    public void openAppSettings() {
        Uri uri = Uri.fromParts(PACKAGE_SCHEME_PREFIX, requireContext().getPackageName(), null);
        // Started without asking for a result, so the return from settings is not reported to the
        // presenter.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        startActivity(intent);
    }

    @Override
    public void onUseCamera() {
        presenter.onCameraPermissionRequested();
    }

    @Override
    public void showSuccess() {
        // Reuses the progress popup from showLoading to show the success message instead of
        // opening a new dialog.
        progressPopup.showSuccessAndStartTimer(R.string.scan_successful_message);
    }

    @Override
    public void showLoading() {
        progressPopup = SuccessFragment.newProgressInstance(getString(R.string.general_loading));
        progressPopup.show(getChildFragmentManager(), DIALOG_SCAN_LOADING);
    }

    @Override
    public void hideLoading() {
        progressPopup.dismiss();
    }

    @Override
    public void showError(Throwable e) {
        // Tagged DIALOG_ERROR so that errorDialogIsAbsent can find it, which keeps onResume from
        // restarting the camera while the dialog is up.
        ThrowableErrorDialog.newInstance(e)
                .show(getChildFragmentManager(), DIALOG_ERROR);
    }

    @Override
    public void notifyScanFinished() {
        listener.onScanFinished();
    }

    @Override
    public void onCameraCancelled() {}

    @Override
    public void startCamera() {
        // Starts the preview only when the camera fragment exists, is added, and the preview
        // is not already running, so repeated calls are harmless.
        if (cameraFragment != null && cameraFragment.isAdded() && !cameraFragment.isCapturing()) {
            cameraFragment.resumeCapture();
        }
    }

    @Override
    protected ScanPresenterImpl createPresenter() {
        // The permission checker is built from this fragment, and the fragment also serves as the
        // presenter's view.
        CameraPermission permissionsChecker = new CameraPermission(this);
        return new ScanPresenterImpl(this, permissionsChecker);
    }

    @Override
    public void onCodeCaptured(String raw) {
        presenter.onCodeScanned(raw);
    }

    @Override
    public void onCaptureError(Throwable throwable) {
        presenter.onError(throwable);
    }

    @Override
    public void onTimeout() {
        // A camera timeout ends the scan step instead of showing an error.
        presenter.onCancel();
    }

    @Override
    public void onPopupDismissed() {
        // Dismissing a popup resumes scanning: the presenter answers with startCamera.
        presenter.onRetry();
    }

    private void showFragment(Fragment fragment) {
        // commit is asynchronous, so the fragment is not added right away; the isAdded check in
        // startCamera covers that gap.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.camera_fragment_container, fragment)
                .commit();
    }

    private boolean errorDialogIsAbsent() {
        // The error dialog counts as shown while a fragment with the DIALOG_ERROR tag is still in
        // the child fragment manager.
        return getChildFragmentManager().findFragmentByTag(DIALOG_ERROR) == null;
    }
}
