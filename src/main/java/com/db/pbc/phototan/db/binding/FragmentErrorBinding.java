/*
 * Binds the fragment_error layout: an inner ConstraintLayout, a Header, a Footer, an image and two
 * text views under a ConstraintLayout root. Only the three-argument inflate exists, so callers
 * always state the parent and whether to attach. bind looks up the six children in the order
 * cl_error_layout, error_header, footer_error, iv_error_image, tv_error_header, tv_error_info. It
 * stops at the first one missing and reports its name in a NullPointerException. The Header and
 * Footer custom views are stored as found, without nested bindings.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.views.Footer;
import com.db.pbc.phototan.db.views.Header;

/**
 * A view binding class for the layout defined in fragment_error.xml.
 */
public final class FragmentErrorBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A child found by id cl_error_layout, unlike the web view binding, where the layout field is
     * the root itself; findViewById would return the root if the root carried this id.
     */
    @NonNull
    public final ConstraintLayout clErrorLayout;

    @NonNull
    public final Header errorHeader;

    @NonNull
    public final Footer footerError;

    @NonNull
    public final ImageView ivErrorImage;

    @NonNull
    public final TextView tvErrorHeader;

    @NonNull
    public final TextView tvErrorInfo;

    private FragmentErrorBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout clErrorLayout, @NonNull Header errorHeader,
            @NonNull Footer footerError, @NonNull ImageView ivErrorImage,
            @NonNull TextView tvErrorHeader, @NonNull TextView tvErrorInfo) {
        this.rootView = rootView;
        this.clErrorLayout = clErrorLayout;
        this.errorHeader = errorHeader;
        this.footerError = footerError;
        this.ivErrorImage = ivErrorImage;
        this.tvErrorHeader = tvErrorHeader;
        this.tvErrorInfo = tvErrorInfo;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentErrorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached so bind receives the layout root, then attaches only if asked.
        View root = inflater.inflate(R.layout.fragment_error, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true, since addView is called on it
            // directly.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentErrorBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.cl_error_layout;
            ConstraintLayout clErrorLayout = rootView.findViewById(id);
            if (clErrorLayout == null) {
                break missingId;
            }

            id = R.id.error_header;
            Header errorHeader = rootView.findViewById(id);
            if (errorHeader == null) {
                break missingId;
            }

            id = R.id.footer_error;
            // The assignment casts to Footer; a view of another type under footer_error throws
            // ClassCastException here instead of reaching the missing-id branch.
            Footer footerError = rootView.findViewById(id);
            if (footerError == null) {
                break missingId;
            }

            id = R.id.iv_error_image;
            ImageView ivErrorImage = rootView.findViewById(id);
            if (ivErrorImage == null) {
                break missingId;
            }

            id = R.id.tv_error_header;
            TextView tvErrorHeader = rootView.findViewById(id);
            if (tvErrorHeader == null) {
                break missingId;
            }

            id = R.id.tv_error_info;
            TextView tvErrorInfo = rootView.findViewById(id);
            if (tvErrorInfo == null) {
                break missingId;
            }

            // Reached only when all six lookups returned views, which the @NonNull fields rely on.
            return new FragmentErrorBinding((ConstraintLayout) rootView, clErrorLayout, errorHeader,
                    footerError, ivErrorImage, tvErrorHeader, tvErrorInfo);
        }
        // For a layout lacking only tv_error_info, the five earlier lookups pass and the message
        // names "id/tv_error_info".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
