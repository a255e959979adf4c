/*
 * Binds the fragment_home layout: a logout button plus four included sections, each wrapped in its
 * own binding type. bind finds each included view by id and passes it to that type's bind, so the
 * nested checks run in turn: header first, then bottom buttons, then the scan and transactions
 * buttons. Two fields share HomeTopButtonBinding but come from different included views, so each
 * refers to its own subtree. If a view is missing anywhere, or a nested bind throws, no binding is
 * returned.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

/**
 * A view binding class for the layout defined in fragment_home.xml.
 */
public final class FragmentHomeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btLogout;

    /**
     * Built by PlainConstraintBinding.bind over the view with id header_home_id.
     */
    @NonNull
    public final PlainConstraintBinding headerHomeId;

    @NonNull
    public final FooterButtonsBinding incHomeBottomButtons;

    @NonNull
    public final HomeTopButtonBinding incScanButton;

    /**
     * A separate instance from incScanButton; it wraps the view with id inc_transactions_button.
     */
    @NonNull
    public final HomeTopButtonBinding incTransactionsButton;

    private FragmentHomeBinding(@NonNull ConstraintLayout rootView, @NonNull Button btLogout,
            @NonNull PlainConstraintBinding headerHomeId,
            @NonNull FooterButtonsBinding incHomeBottomButtons,
            @NonNull HomeTopButtonBinding incScanButton,
            @NonNull HomeTopButtonBinding incTransactionsButton) {
        this.rootView = rootView;
        this.btLogout = btLogout;
        this.headerHomeId = headerHomeId;
        this.incHomeBottomButtons = incHomeBottomButtons;
        this.incScanButton = incScanButton;
        this.incTransactionsButton = incTransactionsButton;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut that inflates with no parent and does not attach.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching during inflation would make inflate return the parent, so attachment is done
        // by addView once the layout root is in hand.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHomeBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.bt_logout;
            Button btLogout = rootView.findViewById(id);
            if (btLogout == null) {
                break missingId;
            }

            id = R.id.header_home_id;
            // Looked up as a plain View because its concrete type is left to the nested bind call.
            View headerHomeId = rootView.findViewById(id);
            if (headerHomeId == null) {
                break missingId;
            }
            // Any exception from the nested bind propagates from here, and the later lookups do
            // not run.
            PlainConstraintBinding binding_headerHomeId = PlainConstraintBinding.bind(headerHomeId);

            id = R.id.inc_home_bottom_buttons;
            View incHomeBottomButtons = rootView.findViewById(id);
            if (incHomeBottomButtons == null) {
                break missingId;
            }
            FooterButtonsBinding binding_incHomeBottomButtons = FooterButtonsBinding.bind(incHomeBottomButtons);

            id = R.id.inc_scan_button;
            View incScanButton = rootView.findViewById(id);
            if (incScanButton == null) {
                break missingId;
            }
            // The same bind method serves both top buttons; each call gets a different view, so
            // the two bindings do not share children.
            HomeTopButtonBinding binding_incScanButton = HomeTopButtonBinding.bind(incScanButton);

            id = R.id.inc_transactions_button;
            View incTransactionsButton = rootView.findViewById(id);
            if (incTransactionsButton == null) {
                break missingId;
            }
            HomeTopButtonBinding binding_incTransactionsButton = HomeTopButtonBinding.bind(incTransactionsButton);

            return new FragmentHomeBinding((ConstraintLayout) rootView, btLogout,
                    binding_headerHomeId, binding_incHomeBottomButtons, binding_incScanButton,
                    binding_incTransactionsButton);
        }
        // Names only outer ids; for example, if the logout button and header are present but the
        // bottom buttons are not, id holds R.id.inc_home_bottom_buttons.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
