/*
 * Shows the camera-permission-denied screen and forwards a tap on its use-camera button to the
 * parent fragment through ScanPermissionListener. The listener is captured in onAttach and cleared
 * in onDetach, so taps reach the host only while the fragment is attached.
 */
package com.db.pbc.phototan.db.camera.permission;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.db.pbc.phototan.db.binding.ScanPermissionDeniedBinding;

import dispatch.callbacks.view.listeners.ViewListeners;

public class ScanPermissionFragment extends Fragment {

    public static ScanPermissionFragment newInstance() {
        return new ScanPermissionFragment();
    }

    /**
     * Set in onAttach from the parent fragment and set back to null in onDetach.
     */
    private ScanPermissionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken from getParentFragment(), not from the context, so the host must implement
        // ScanPermissionListener or attaching fails at once.
        if (!(getParentFragment() instanceof ScanPermissionListener)) {
            throw new IllegalStateException("Hosting component must implement ScanPermissionListener");
        }
        listener = (ScanPermissionListener) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        ScanPermissionDeniedBinding binding = ScanPermissionDeniedBinding.inflate(inflater);
        // The tap goes through onUseCameraClicked, which calls the listener captured at attach
        // time.
        ViewListeners.setOnClickListener(binding.btUseCamera, button -> onUseCameraClicked());
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void onUseCameraClicked() {
        listener.onUseCamera();
    }

    /**
     * Implemented by the parent fragment to learn that the user wants to use the camera.
     */
    public interface ScanPermissionListener {

        void onUseCamera();
    }
}
