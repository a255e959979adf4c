/*
 * Holds typed references to a header layout whose ConstraintLayout root has two text views, the
 * step label and the header text. It has no inflate method, so a caller binds a view that is
 * already inflated, as FragmentActivationSuccessBinding does with its included header. bind looks
 * up both children by id in a fixed order and either returns a binding over them or throws an
 * exception naming the first id it could not find.
 */
package com.db.pbc.phototan.db.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

/**
 * A view binding class for a header showing the activation step and a header text.
 */
public final class ActivationHeaderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView tvActivationStep;

    @NonNull
    public final TextView tvHeaderText;

    private ActivationHeaderBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView tvActivationStep, @NonNull TextView tvHeaderText) {
        this.rootView = rootView;
        this.tvActivationStep = tvActivationStep;
        this.tvHeaderText = tvHeaderText;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivationHeaderBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be reported by name.
        int id;
        // Each lookup stores its id before searching, so breaking out leaves id on the view that
        // failed; if tv_activation_step is missing, tv_header_text is never searched.
        missingId: {
            id = R.id.tv_activation_step;
            TextView tvActivationStep = rootView.findViewById(id);
            if (tvActivationStep == null) {
                break missingId;
            }

            id = R.id.tv_header_text;
            TextView tvHeaderText = rootView.findViewById(id);
            if (tvHeaderText == null) {
                break missingId;
            }

            // The cast runs only after both lookups succeed, and throws ClassCastException if the
            // bound root is not a ConstraintLayout.
            return new ActivationHeaderBinding((ConstraintLayout) rootView, tvActivationStep,
                    tvHeaderText);
        }
        // getResourceName gives the full "package:type/entry" name, for example
        // "<package>:id/tv_header_text" when only the second lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
