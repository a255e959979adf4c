/*
 * Shows one transaction for the user to approve or reject, built from an ApprovalPayload and a
 * TransactionSource passed as fragment arguments. The source picks the header text, the footer
 * layout, whether the signature code rows appear, both button labels and which host callback a
 * rejection fires. The payload's key/value pairs become table rows built in code. A "title" key
 * makes a full-width title row, a "freetext" key from a notification makes a full-width text row,
 * and any other key makes a two-column row. Approving starts a spinner that the host stops through
 * stopApproveProgress.
 */
package com.db.pbc.phototan.db.transaction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.binding.TransactionBinding;
import com.db.pbc.phototan.db.model.approval.ApprovalPayload;
import com.db.pbc.phototan.db.model.approval.TextElement;
import com.db.pbc.phototan.db.model.approval.TextElementPair;
import com.db.pbc.phototan.db.views.ProgressButton;

import dispatch.callbacks.view.listeners.ViewListeners;

public class TransactionFragment extends Fragment {

    public enum TransactionSource {
        APP_TO_APP,
        SCAN,
        NOTIFICATION;
    }

    private static final String ARG_TRANSACTION = "ARG_TRANSACTION";
    private static final String ARG_SOURCE = "ARG_SOURCE";

    /**
     * Read in onCreate and dereferenced in onCreateView, so the fragment must be created through
     * newInstance with a payload.
     */
    private ApprovalPayload transaction;
    private TransactionSource transactionSource;
    private TransactionListener onTransactionInteractionListener;
    private TransactionBinding binding;

    /**
     * Pixel paddings loaded in populateTransaction before any row is built, because createTextView
     * reads them.
     */
    private int verticalPaddingPx;
    private int horizontalPaddingPx;

    public static TransactionFragment newInstance(ApprovalPayload approvalPayload,
                                                  TransactionSource transactionSource) {
        final TransactionFragment fragment = new TransactionFragment();
        final Bundle args = new Bundle();
        // Stored as Serializable, so the payload's contents must be serializable for the arguments
        // to be saved and restored.
        args.putSerializable(ARG_TRANSACTION, approvalPayload);
        args.putSerializable(ARG_SOURCE, transactionSource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Failing here lets the button handlers assume a host that implements TransactionListener.
        if (context instanceof TransactionListener) {
            onTransactionInteractionListener = (TransactionListener) context;
        } else {
            throw new IllegalStateException("Activity must implement OnTransactionInteractionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            transaction = (ApprovalPayload) getArguments().getSerializable(ARG_TRANSACTION);
            transactionSource = (TransactionSource) getArguments().getSerializable(ARG_SOURCE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = TransactionBinding.inflate(inflater);

        // All three helpers read the binding and the source, so they need inflation done and
        // onCreate's arguments read.
        setHeaderText();
        populateTransaction();
        setupFooter();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onTransactionInteractionListener = null;
    }

    private void setupFooter() {
        final ViewStub viewStub = binding.getRoot().findViewById(R.id.transaction_footer);
        // The layout must be chosen before inflate, and a stub inflates only once. Both layouts
        // must contain bt_approve and bt_decline, because setupButtons looks them up.
        viewStub.setLayoutResource(transactionSource == TransactionSource.NOTIFICATION
                ? R.layout.view_transaction_online_footer
                : R.layout.view_footer);
        setupButtons(viewStub.inflate());
    }

    private void onDeclineClick(View view) {
        onRejectRequested();
    }

    private void onRejectRequested() {
        // SCAN and APP_TO_APP count a rejection as a cancellation. NOTIFICATION, and a null
        // source, fall to the decline branch.
        if (transactionSource == TransactionSource.SCAN
                || transactionSource == TransactionSource.APP_TO_APP) {
            onTransactionInteractionListener.onTransactionCancelled();
        } else {
            onTransactionInteractionListener.onTransactionDeclined();
        }
    }

    private void onApproveClick(ProgressButton approveButton, View view) {
        // The spinner stays until the host calls stopApproveProgress.
        approveButton.showProgress();
        onTransactionInteractionListener.onTransactionApproved2();
    }

    private void setHeaderText() {
        binding.transactionHeader.setHeaderTextResource(transactionSource == TransactionSource.NOTIFICATION
                ? R.string.general_push_pending_transactions
                : R.string.general_transaction);
    }

    private void populateTransaction() {
        // With no values nothing in the body is shown, including the top and bottom texts and the
        // signature rows, and the paddings stay 0.
        if (!transaction.getValues().isEmpty()) {
            verticalPaddingPx = getResources().getDimensionPixelSize(R.dimen.transaction_text_vertical_padding);
            horizontalPaddingPx = getResources().getDimensionPixelSize(R.dimen.transaction_text_horizontal_padding);
            showText(binding.transactionTopText, R.string.transaction_header);
            addSignatureRows();
            // Scanned transactions get the info text, and every other source gets the order data
            // text.
            showText(transactionSource == TransactionSource.SCAN
                    ? binding.transactionBottomText
                    : binding.transactionBottomText,
                    transactionSource == TransactionSource.SCAN
                            ? R.string.transaction_info
                            : R.string.transaction_order_data_info);
            addDataRows();
        }
    }

    private void showText(TextView textView, @StringRes int stringResource) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(stringResource);
    }

    private void addSignatureRows() {
        // Only sources other than NOTIFICATION that carry a signature get the two code rows: a
        // title row with the general_phototan string and a row with the signature itself.
        if (transaction.getSignature() != null && transactionSource != TransactionSource.NOTIFICATION) {
            final TableLayout signatureTable = binding.transactionSignatureTable;
            signatureTable.addView(createSignatureTitleRow(requireContext(), getResources().getString(R.string.general_phototan)));
            signatureTable.addView(createSignatureValueRow(requireContext(), transaction.getSignature()));
        }
    }

    private void addDataRows() {
        final TableLayout transactionTable = binding.transactionDataTable;
        for (int i = 0; i < transaction.getValues().size(); i++) {
            TextElementPair textElementPair = transaction.getValues().get(i);
            final TextElement key = textElementPair.getKey();
            final TextElement value = textElementPair.getValue();

            // The key text decides the row type, with an exact case-sensitive match. The loop
            // index is passed on for striping, so title rows still count toward it.
            transactionTable.addView(key.getText().equals("title")
                    ? createTitleRow(requireContext(), value)
                    : createDataRow(requireContext(), i, key, value));
        }
    }

    private void setupButtons(View footer) {
        final ProgressButton approveButton = footer.findViewById(R.id.bt_approve);
        final AppCompatButton declineButton = footer.findViewById(R.id.bt_decline);

        declineButton.setVisibility(View.VISIBLE);
        approveButton.setVisibility(View.VISIBLE);

        ViewListeners.setOnClickListener(declineButton, this::onDeclineClick);
        // Only notifications keep the decline text from the layout; every other source relabels
        // the button as cancel.
        if (transactionSource != TransactionSource.NOTIFICATION) {
            declineButton.setText(R.string.general_cancel);
        }

        ViewListeners.setOnClickListener(approveButton, view -> onApproveClick(approveButton, view));

        // A payload without approval text falls back to the default approve label. Scanned
        // transactions ignore both and show the done label.
        final String approvalText = transaction.getApprovalText() == null
                ? getString(R.string.general_approve)
                : transaction.getApprovalText();

        approveButton.setText(transactionSource == TransactionSource.SCAN
                ? getString(R.string.general_done)
                : approvalText);
    }

    @SuppressLint("RtlHardcoded")
    private TableRow createTitleRow(Context context, TextElement textElement) {
        final TextView amountTextView = createTextView(context, textElement);
        // Replaces the element's own size, set in createTextView, with the shared signature_text
        // size, which TextView reads as sp.
        amountTextView.setTextSize(getResources().getInteger(R.integer.signature_text));

        final TableRow row = new TableRow(context);
        row.addView(amountTextView);

        final TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);

        row.setLayoutParams(tableRowParams);
        row.setBackgroundResource(R.drawable.table_title);
        row.setGravity(textElement.getAlignment());

        // The cast relies on row.addView having given the view TableRow.LayoutParams, so it must
        // come after addView.
        final TableRow.LayoutParams layoutParams =
                (TableRow.LayoutParams) amountTextView.getLayoutParams();
        // Spanning both columns gives the title the full table width.
        layoutParams.span = 2;

        // A left-aligned title gets weight 1 and fills the row, and a right-aligned one gets
        // weight 0. Other alignments keep what addView gave them.
        if (textElement.getAlignment() == Gravity.LEFT) {
            layoutParams.weight = 1f;
        }

        if (textElement.getAlignment() == Gravity.RIGHT) {
            layoutParams.weight = 0f;
        }

        amountTextView.setLayoutParams(layoutParams);

        return row;
    }

    private TableRow createDataRow(Context context,
                                   int rowCount,
                                   TextElement key,
                                   TextElement value) {
        final TableRow dataRow;

        // Free text becomes one spanning row only for notifications; from other sources it shows
        // as an ordinary key/value pair.
        if (key.getText().equals("freetext") && transactionSource == TransactionSource.NOTIFICATION) {
            dataRow = createFullRow(context, value);
        } else {
            dataRow = createPairRow(context, key, value);
        }

        // Index 0 and every odd index get the dark separator, and even indices from 2 on get the
        // light one. Rows 0 to 4 come out dark, dark, light, dark, light.
        dataRow.setBackgroundResource((rowCount == 0 || rowCount % 2 == 1)
                ? R.drawable.table_seperator_dark
                : R.drawable.table_seperator);

        return dataRow;
    }

    private TableRow createSignatureTitleRow(Context context, String codeType) {
        // The same padding is used above and below the label.
        final int padding = getResources()
                .getDimensionPixelSize(R.dimen.transaction_signature_vertical_padding);

        final TextView textView = new TextView(context);
        textView.setText(codeType);
        textView.setTextColor(ContextCompat.getColor(context, R.color.signature_title));
        textView.setTextSize(getResources().getInteger(R.integer.signature_title));
        textView.setPadding(0, padding, 0, padding);
        textView.setGravity(Gravity.CENTER);

        final TableRow row = new TableRow(context);
        row.addView(textView);
        row.setGravity(Gravity.CENTER_HORIZONTAL);

        final TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);

        row.setLayoutParams(tableRowParams);
        row.setBackgroundResource(R.drawable.background_code_header);

        return row;
    }

    private TableRow createSignatureValueRow(Context context, String value) {
        final int padding = getResources()
                .getDimensionPixelSize(R.dimen.transaction_signature_vertical_padding);

        final TextView textView = new TextView(context);
        textView.setText(value);
        textView.setTextColor(ContextCompat.getColor(context, R.color.black));
        // The code value uses its own text size, separate from the title row's.
        textView.setTextSize(getResources().getInteger(R.integer.signature_otp_value));
        textView.setPadding(0, padding, 0, padding);
        textView.setGravity(Gravity.CENTER);

        final TableRow row = new TableRow(context);
        row.addView(textView);
        row.setGravity(Gravity.CENTER_HORIZONTAL);

        final TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(tableRowParams);

        row.setBackgroundResource(R.drawable.background_code_value);

        return row;
    }

    private TableRow createFullRow(Context context, TextElement textElement) {
        final TextView textView = createTextView(context, textElement);
        textView.setTextSize(getResources().getInteger(R.integer.signature_text));

        final TableRow row = new TableRow(context);
        row.addView(textView);

        final TableRow.LayoutParams layoutParams =
                (TableRow.LayoutParams) textView.getLayoutParams();
        // One view spanning both columns with weight 1 takes the whole row width.
        layoutParams.span = 2;
        layoutParams.weight = 1f;

        textView.setLayoutParams(layoutParams);

        final TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(tableRowParams);

        return row;
    }

    @SuppressLint("RtlHardcoded")
    private AppCompatTextView createTextView(Context context, TextElement textElement) {
        final AppCompatTextView textView = new AppCompatTextView(context);
        // Automatic hyphenation is turned off, so long words are not split with hyphens.
        textView.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
        textView.setText(textElement.getText());
        textView.setTextColor(textElement.getColor());
        textView.setTextSize(textElement.getTextSize());
        // A null typeface with a style applies that style, such as bold, to the default typeface.
        textView.setTypeface(null, textElement.getTextOptions());

        // Alignment is matched exactly. CENTER gets only vertical padding, LEFT also gets padding
        // on the left, and RIGHT also on the right. Any other value, such as a combined gravity,
        // gets no padding.
        if (textElement.getAlignment() == Gravity.CENTER) {
            textView.setPadding(0, verticalPaddingPx, 0, verticalPaddingPx);
        } else if (textElement.getAlignment() == Gravity.LEFT) {
            textView.setPadding(horizontalPaddingPx, verticalPaddingPx, 0, verticalPaddingPx);
        }
        if (textElement.getAlignment() == Gravity.RIGHT) {
            textView.setPadding(0, verticalPaddingPx, horizontalPaddingPx, verticalPaddingPx);
        }

        textView.setGravity(textElement.getAlignment());

        return textView;
    }

    private TableRow createPairRow(Context context, TextElement key, TextElement value) {
        final TextView leftColumn = createTextView(context, key);
        leftColumn.setTextSize(getResources().getInteger(R.integer.signature_text));

        final TextView rightColumn = createTextView(context, value);
        rightColumn.setTextSize(getResources().getInteger(R.integer.signature_text));

        final TableRow dataRow = new TableRow(context);
        dataRow.addView(leftColumn);
        dataRow.addView(rightColumn);

        final TableRow.LayoutParams leftRowParams = (TableRow.LayoutParams) leftColumn.getLayoutParams();
        leftRowParams.span = 1;
        leftRowParams.height = TableRow.LayoutParams.WRAP_CONTENT;
        // Width 0 with weight 1 on both columns splits the row into two equal halves whatever the
        // text lengths.
        leftRowParams.width = 0;
        leftRowParams.weight = 1f;

        leftColumn.setLayoutParams(leftRowParams);

        final TableRow.LayoutParams rightRowParams = (TableRow.LayoutParams) rightColumn.getLayoutParams();
        rightRowParams.span = 1;
        rightRowParams.height = TableRow.LayoutParams.WRAP_CONTENT;
        rightRowParams.width = 0;
        rightRowParams.weight = 1f;

        rightColumn.setLayoutParams(rightRowParams);

        final TableLayout.LayoutParams dataRowParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
        dataRow.setLayoutParams(dataRowParams);

        return dataRow;
    }

    /**
     * Hides the spinner that onApproveClick started. Does nothing when the view is gone or the
     * footer has no approve button.
     */
    public void stopApproveProgress() {
        if (getView() != null) {
            final ProgressButton approveButton = getView().findViewById(R.id.bt_approve);
            if (approveButton != null) {
                approveButton.hideProgress();
            }
        }
    }
}
