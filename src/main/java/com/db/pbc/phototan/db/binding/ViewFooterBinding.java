/*
 * Binds view_footer: a ConstraintLayout root holding a ProgressButton approve button and an
 * AppCompatButton decline button. inflate, which always takes a parent and an attach flag, hands
 * the inflated root to bind. bind looks up bt_approve and then bt_decline, and throws a
 * NullPointerException naming the first one missing.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.views.ProgressButton;

/**
 * A view binding class for the layout defined in view_footer.xml.
 */
public final class ViewFooterBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A project custom view; the assignment from findViewById fails with ClassCastException if
     * bt_approve is a different view type.
     */
    @NonNull
    public final ProgressButton btApprove;

    @NonNull
    public final AppCompatButton btDecline;

    private ViewFooterBinding(@NonNull ConstraintLayout rootView,
            @NonNull ProgressButton btApprove, @NonNull AppCompatButton btDecline) {
        this.rootView = rootView;
        this.btApprove = btApprove;
        this.btDecline = btDecline;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewFooterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Not attached during inflation, so the layout root, not the parent, goes to bind.
        View root = inflater.inflate(R.layout.view_footer, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewFooterBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.bt_approve;
            ProgressButton btApprove = rootView.findViewById(id);
            if (btApprove == null) {
                break missingId;
            }

            id = R.id.bt_decline;
            AppCompatButton btDecline = rootView.findViewById(id);
            if (btDecline == null) {
                break missingId;
            }

            // Both buttons were found; the root must be a ConstraintLayout for the cast to
            // succeed.
            return new ViewFooterBinding((ConstraintLayout) rootView, btApprove, btDecline);
        }
        // If only the decline button is missing, id holds R.id.bt_decline and the message names
        // it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
