/*
 * Binds view_header: a ConstraintLayout root with an ImageButton and a SingleLineTextView. The
 * three-argument inflate inflates detached, attaches on request and calls bind. bind finds bt_left
 * and then tv_header_text, and either builds the binding or throws naming the first missing id. It
 * uses the same tv_header_text id as ActivationHeaderBinding, which causes no clash because each
 * bind searches only its own root.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.views.SingleLineTextView;

/**
 * A view binding class for the layout defined in view_header.xml.
 */
public final class ViewHeaderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton btLeft;

    /**
     * Expected to be a SingleLineTextView; a view of another type under this id fails the
     * assignment cast.
     */
    @NonNull
    public final SingleLineTextView tvHeaderText;

    private ViewHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btLeft,
            @NonNull SingleLineTextView tvHeaderText) {
        this.rootView = rootView;
        this.btLeft = btLeft;
        this.tvHeaderText = tvHeaderText;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached so bind receives the layout root.
        View root = inflater.inflate(R.layout.view_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewHeaderBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.bt_left;
            // Checked first, so a layout missing both children reports bt_left.
            ImageButton btLeft = rootView.findViewById(id);
            if (btLeft == null) {
                break missingId;
            }

            id = R.id.tv_header_text;
            SingleLineTextView tvHeaderText = rootView.findViewById(id);
            if (tvHeaderText == null) {
                break missingId;
            }

            // Both lookups succeeded; the root cast is the final check.
            return new ViewHeaderBinding((ConstraintLayout) rootView, btLeft, tvHeaderText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
