package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.views.Footer;

/**
 * A view binding class for the layout defined in pending_transactions.xml.
 */
public final class PendingTransactionsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout fragmentContainer;

    @NonNull
    public final Footer pendingTransactionsFooter;

    private PendingTransactionsBinding(@NonNull LinearLayout rootView,
            @NonNull FrameLayout fragmentContainer,
            @NonNull Footer pendingTransactionsFooter) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
        this.pendingTransactionsFooter = pendingTransactionsFooter;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PendingTransactionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PendingTransactionsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.pending_transactions, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PendingTransactionsBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.fragment_container;
            FrameLayout fragmentContainer = rootView.findViewById(id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = R.id.pending_transactions_footer;
            Footer pendingTransactionsFooter = rootView.findViewById(id);
            if (pendingTransactionsFooter == null) {
                break missingId;
            }

            return new PendingTransactionsBinding((LinearLayout) rootView, fragmentContainer,
                    pendingTransactionsFooter);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
