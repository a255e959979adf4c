/*
 * Inflates activity_transaction_review and binds its ConstraintLayout root together with a
 * FrameLayout child. inflate builds the view tree, optionally adds it to a parent, and hands it to
 * bind, which finds fragment_container by id and constructs the binding. A missing container or a
 * root of a different layout type ends in an exception instead of a partial binding.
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

/**
 * A view binding class for the layout defined in activity_transaction_review.xml.
 */
public final class ActivityTransactionReviewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout fragmentContainer;

    private ActivityTransactionReviewBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout fragmentContainer) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        // Returns the root typed as ConstraintLayout, narrowing the View return type of
        // ViewBinding so callers need no cast.
        return rootView;
    }

    @NonNull
    public static ActivityTransactionReviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTransactionReviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here even when a parent is given, so the returned view is the
        // layout root and not the parent.
        View root = inflater.inflate(R.layout.activity_transaction_review, parent, false);
        if (attachToParent) {
            // Adding after inflation gives the same tree as inflating attached, while keeping the
            // layout root for bind.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTransactionReviewBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.fragment_container;
            FrameLayout fragmentContainer = rootView.findViewById(id);
            if (fragmentContainer == null) {
                break missingId;
            }

            // Reached only when the container was found; the cast fails with ClassCastException if
            // this bind is used on a view whose root is not a ConstraintLayout.
            return new ActivityTransactionReviewBinding((ConstraintLayout) rootView,
                    fragmentContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
