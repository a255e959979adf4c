/*
 * Wraps the token_header_cell layout root as a LinearLayout with no child references. bind has no
 * ids to look up, so it only rejects a null root and casts it; inflate feeds it the inflated root.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

/**
 * A view binding class for the layout defined in token_header_cell.xml.
 */
public final class TokenHeaderCellBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private TokenHeaderCellBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TokenHeaderCellBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TokenHeaderCellBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.token_header_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TokenHeaderCellBinding bind(@NonNull View rootView) {
        // The check is explicit because there is no lookup that would fail first; the message is
        // "rootView" rather than a resource name.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of another layout type throws ClassCastException here.
        return new TokenHeaderCellBinding((LinearLayout) rootView);
    }
}
