/*
 * Binds the fragment_activation_success layout: a done button, an included activation header, and
 * an image and two text views under a ConstraintLayout root. bind checks the children in a fixed
 * order. For the included header, it hands the found view to ActivationHeaderBinding.bind, so that
 * header's two text views are checked as well. The outer binding therefore holds a nested binding
 * rather than a raw view for the header, and callers reach the header texts through
 * headerActivationSuccess. A missing view at either level aborts with a NullPointerException, and
 * no binding is returned.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

/**
 * A view binding class for the layout defined in fragment_activation_success.xml.
 */
public final class FragmentActivationSuccessBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btActivationSuccessDone;

    /**
     * Nested binding whose root is the view with id header_activation_success; its text views are
     * reached through its own fields.
     */
    @NonNull
    public final ActivationHeaderBinding headerActivationSuccess;

    @NonNull
    public final ImageView ivActivationSuccess;

    @NonNull
    public final TextView tvActivationSuccessMessage;

    @NonNull
    public final TextView tvActivationSuccessTitle;

    private FragmentActivationSuccessBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button btActivationSuccessDone,
            @NonNull ActivationHeaderBinding headerActivationSuccess,
            @NonNull ImageView ivActivationSuccess,
            @NonNull TextView tvActivationSuccessMessage,
            @NonNull TextView tvActivationSuccessTitle) {
        this.rootView = rootView;
        this.btActivationSuccessDone = btActivationSuccessDone;
        this.headerActivationSuccess = headerActivationSuccess;
        this.ivActivationSuccess = ivActivationSuccess;
        this.tvActivationSuccessMessage = tvActivationSuccessMessage;
        this.tvActivationSuccessTitle = tvActivationSuccessTitle;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentActivationSuccessBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentActivationSuccessBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so the returned view is the layout root that bind expects.
        View root = inflater.inflate(R.layout.fragment_activation_success, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentActivationSuccessBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.bt_activation_success_done;
            Button btActivationSuccessDone = rootView.findViewById(id);
            if (btActivationSuccessDone == null) {
                break missingId;
            }

            id = R.id.header_activation_success;
            // Kept as a plain View because its type is checked only by the nested bind, which
            // casts it to ConstraintLayout.
            View headerActivationSuccess = rootView.findViewById(id);
            if (headerActivationSuccess == null) {
                break missingId;
            }
            // A missing child inside the header throws from ActivationHeaderBinding.bind with that
            // child's name, for example "id/tv_activation_step", before the image and text lookups
            // below run.
            ActivationHeaderBinding binding_headerActivationSuccess = ActivationHeaderBinding.bind(headerActivationSuccess);

            id = R.id.iv_activation_success;
            ImageView ivActivationSuccess = rootView.findViewById(id);
            if (ivActivationSuccess == null) {
                break missingId;
            }

            id = R.id.tv_activation_success_message;
            TextView tvActivationSuccessMessage = rootView.findViewById(id);
            if (tvActivationSuccessMessage == null) {
                break missingId;
            }

            id = R.id.tv_activation_success_title;
            TextView tvActivationSuccessTitle = rootView.findViewById(id);
            if (tvActivationSuccessTitle == null) {
                break missingId;
            }

            // All four lookups and the nested bind have succeeded by this point, so every field is
            // non-null.
            return new FragmentActivationSuccessBinding((ConstraintLayout) rootView,
                    btActivationSuccessDone, binding_headerActivationSuccess, ivActivationSuccess,
                    tvActivationSuccessMessage, tvActivationSuccessTitle);
        }
        // Names the first missing outer view; for example, if the button is present but the header
        // is not, id holds R.id.header_activation_success.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
