package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

/**
 * A view binding class for the layout defined in token_cell.xml.
 */
public final class TokenCellBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button tokencellDelete;

    @NonNull
    public final TextView tokencellIdDescription;

    @NonNull
    public final TextView tokencellIdValue;

    private TokenCellBinding(@NonNull LinearLayout rootView, @NonNull Button tokencellDelete,
            @NonNull TextView tokencellIdDescription, @NonNull TextView tokencellIdValue) {
        this.rootView = rootView;
        this.tokencellDelete = tokencellDelete;
        this.tokencellIdDescription = tokencellIdDescription;
        this.tokencellIdValue = tokencellIdValue;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TokenCellBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TokenCellBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.token_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TokenCellBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.tokencell_delete;
            Button tokencellDelete = rootView.findViewById(id);
            if (tokencellDelete == null) {
                break missingId;
            }

            id = R.id.tokencell_id_description;
            TextView tokencellIdDescription = rootView.findViewById(id);
            if (tokencellIdDescription == null) {
                break missingId;
            }

            id = R.id.tokencell_id_value;
            TextView tokencellIdValue = rootView.findViewById(id);
            if (tokencellIdValue == null) {
                break missingId;
            }

            return new TokenCellBinding((LinearLayout) rootView, tokencellDelete,
                    tokencellIdDescription,
                    tokencellIdValue);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
