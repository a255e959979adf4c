/*
 * Inflates the token_footer_cell layout and binds its LinearLayout root with a single required
 * button, bt_activate. inflate creates the tree, optionally adds it to a parent and calls bind.
 * bind either wraps the root and button or throws a NullPointerException naming bt_activate. A
 * root that is not a LinearLayout fails the cast.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

/**
 * A view binding class for the layout defined in token_footer_cell.xml.
 */
public final class TokenFooterCellBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btActivate;

    private TokenFooterCellBinding(@NonNull LinearLayout rootView, @NonNull Button btActivate) {
        this.rootView = rootView;
        this.btActivate = btActivate;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Typed as LinearLayout so callers can use the root without a cast.
        return rootView;
    }

    @NonNull
    public static TokenFooterCellBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TokenFooterCellBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, if any, only sets layout params here; the flag decides attachment below.
        View root = inflater.inflate(R.layout.token_footer_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TokenFooterCellBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.bt_activate;
            Button btActivate = rootView.findViewById(id);
            if (btActivate == null) {
                break missingId;
            }

            // Reached only with a non-null button, so btActivate is never null on a returned
            // binding.
            return new TokenFooterCellBinding((LinearLayout) rootView, btActivate);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
