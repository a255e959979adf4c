/*
 * Binds the fragment_camera layout, pairing a Header custom view with a FrameLayout under a
 * ConstraintLayout root. The two inflate overloads produce the view tree and pass its root to
 * bind. bind looks up camera_header and then camera_layout, and constructs the binding only when
 * both exist. A failure names the first missing id, so a layout missing both reports
 * camera_header.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.views.Header;

/**
 * A view binding class for the layout defined in fragment_camera.xml.
 */
public final class FragmentCameraBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as the project's Header view; the lookup assignment throws ClassCastException if
     * camera_header is some other view type.
     */
    @NonNull
    public final Header cameraHeader;

    @NonNull
    public final FrameLayout cameraLayout;

    private FragmentCameraBinding(@NonNull ConstraintLayout rootView, @NonNull Header cameraHeader,
            @NonNull FrameLayout cameraLayout) {
        this.rootView = rootView;
        this.cameraHeader = cameraHeader;
        this.cameraLayout = cameraLayout;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root is neither attached nor given parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params; attachment happens below, so the inflater returns the
        // layout root.
        View root = inflater.inflate(R.layout.fragment_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCameraBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.camera_header;
            Header cameraHeader = rootView.findViewById(id);
            if (cameraHeader == null) {
                break missingId;
            }

            id = R.id.camera_layout;
            FrameLayout cameraLayout = rootView.findViewById(id);
            if (cameraLayout == null) {
                break missingId;
            }

            // Both children were found; the root cast is the last check and fails if the layout
            // root is not a ConstraintLayout.
            return new FragmentCameraBinding((ConstraintLayout) rootView, cameraHeader,
                    cameraLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
