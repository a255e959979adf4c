package com.db.pbc.phototan.db.camera.permission;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.db.pbc.phototan.db.binding.ScanPermissionDeniedBinding;

import d.a.a.a.i_2;

/**
 * Screen shown when camera permission is missing; its single button asks the parent fragment to
 * use the camera.
 */
public class ScanPermissionFragment extends Fragment {

    public static ScanPermissionFragment newInstance() {
        return new ScanPermissionFragment();
    }

    private ScanPermissionListener listener;

    @Override
    public void L2(Context context) {
        super.L2(context);
        // The listener is taken from G0(), not from the context, so the host must implement
        // ScanPermissionListener or attaching fails at once.
        if (!(G0() instanceof ScanPermissionListener)) {
            throw new IllegalStateException("Hosting component must implement ScanPermissionListener");
        }
        listener = (ScanPermissionListener) G0();
    }

    @Override
    public View a3(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        ScanPermissionDeniedBinding binding = ScanPermissionDeniedBinding.inflate(inflater);
        i_2.v(binding.btUseCamera, button -> onUseCameraClicked());
        return binding.getRoot();
    }

    @Override
    public void e3() {
        super.e3();
        // Cleared on detach so the fragment holds no reference to its former host.
        listener = null;
    }

    private void onUseCameraClicked() {
        listener.onUseCamera();
    }

    public interface ScanPermissionListener {

        void onUseCamera();
    }
}
