/*
 * Full-screen result for a transaction, styled as either info or error, with a title, a message
 * and a single OK button. The factory methods put everything into the arguments. onCreate copies
 * the title, message and type into fields, and onCreateView inflates the layout, fills the header,
 * footer, style and text from them. Pressing OK reads the approval flag from the arguments again
 * and calls exactly one of the two TransactionErrorListener methods on the host activity. The
 * activity is required in onAttach.
 */
package com.db.pbc.phototan.db.transaction.error;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.binding.FragmentErrorBinding;

public class TransactionErrorFragment extends Fragment
{
    /**
     * These keys are also used to read the arguments back in onCreate and notifyResult.
     */
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_TYPE = "ARG_TYPE";
    private static final String ARG_TRANSACTION_APPROVED = "ARG_TRANSACTION_APPROVED";

    /**
     * Set in onAttach and cleared in onDetach; the OK button throws if pressed after onDetach.
     */
    private TransactionErrorListener listener;
    /**
     * The title, message and type stay null if the fragment has no arguments; setText then shows
     * empty text.
     */
    private String title;
    private String message;
    /**
     * Controls only the styling, not which callback fires.
     */
    private TransactionErrorType type;
    /**
     * Valid only between onCreateView and onDestroyView; every setup helper dereferences it.
     */
    private FragmentErrorBinding binding;

    public interface TransactionErrorListener
    {
        /**
         * Called when error is acknowledged but transaction is <b>NOT</b> approved
         */
        void onErrorAcknowledged();

        /**
         * Called when error is acknowledged and transaction is approved
         */
        void onTransactionApproved();
    }

    public enum TransactionErrorType
    {
        INFO,
        ERROR
    }

    /**
     * INFO gives the success icon, info text colour and info frame, and ERROR gives the error
     * icon, red text and error frame. A null type matches neither branch, so the layout keeps its
     * default look.
     */
    private void applyTypeStyle()
    {
        if (type == TransactionErrorType.INFO)
        {
            binding.ivErrorImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_tile_success));
            binding.tvErrorHeader.setTextColor(ContextCompat.getColor(getContext(), R.color.info_text));
            binding.clErrorLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_info_frame));
        }
        else if (type == TransactionErrorType.ERROR)
        {
            binding.ivErrorImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_tile_error));
            binding.tvErrorHeader.setTextColor(ContextCompat.getColor(getContext(), R.color.error_red));
            binding.clErrorLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_error_frame));
        }
    }

    private void notifyResult()
    {
        // With no arguments or the flag set to false, this reports acknowledgement. For example,
        // newInstance(...) stores false and leads to onErrorAcknowledged, while
        // newInstanceWithApproval(..., true) leads to onTransactionApproved.
        if (getArguments() != null && getArguments().getBoolean(ARG_TRANSACTION_APPROVED))
        {
            listener.onTransactionApproved();
        }
        else
        {
            listener.onErrorAcknowledged();
        }
    }

    private void onOkClicked(final View view)
    {
        notifyResult();
    }

    public static TransactionErrorFragment newInstance(final String title,
                                                       final String message,
                                                       final TransactionErrorType type)
    {
        // Shorthand for the common case, where the transaction was not approved.
        return newInstanceWithApproval(title, message, type, false);
    }

    public static TransactionErrorFragment newInstanceWithApproval(final String title,
                                                                   final String message,
                                                                   final TransactionErrorType type,
                                                                   final boolean transactionApproved)
    {
        final TransactionErrorFragment fragment = new TransactionErrorFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(ARG_TITLE, title);
        bundle.putString(ARG_MESSAGE, message);
        // The enum is stored as a Serializable, and onCreate casts it back to
        // TransactionErrorType.
        bundle.putSerializable(ARG_TYPE, type);
        bundle.putBoolean(ARG_TRANSACTION_APPROVED, transactionApproved);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);

        // Only the context is checked; unlike the notification dialogs, a parent or target
        // fragment cannot act as the listener.
        if (!(context instanceof TransactionErrorListener))
        {
            throw new IllegalStateException("Activity must implement PendingTransactionErrorListener");
        }

        listener = (TransactionErrorListener) context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null)
        {
            title = args.getString(ARG_TITLE);
            message = args.getString(ARG_MESSAGE);
            type = (TransactionErrorType) args.getSerializable(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        // Passing the container with false borrows its layout parameters without attaching the
        // view; the fragment manager adds the view itself.
        binding = FragmentErrorBinding.inflate(inflater, container, false);

        // Every helper below uses binding, so they must run after the inflate above.
        setupHeader();
        setupFooter();
        applyTypeStyle();
        bindText();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView()
    {
        // Cleared before super.onDestroyView() so no view reference outlives the destroyed view.
        binding = null;
        super.onDestroyView();
    }

    private void bindText()
    {
        binding.tvErrorHeader.setText(title);
        binding.tvErrorInfo.setText(message);
    }

    private void setupFooter()
    {
        // The footer's right action is the only way the user can trigger a listener callback from
        // this screen.
        binding.footerError.setRightAction(view -> onOkClicked(view));
        binding.footerError.setRightActionText(R.string.general_ok);
    }

    private void setupHeader()
    {
        // The header text is the same fixed resource for both INFO and ERROR.
        binding.errorHeader.setHeaderTextResource(R.string.general_push_pending_transactions);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the host reference after onDetach so it is not kept alive.
        listener = null;
    }
}
