/*
 * Base screen for full-page error messages: subclasses supply the header and info string
 * resources, and the base inflates the shared error layout, then fills the header bar, the info
 * texts and a single OK footer action. The header bar text comes from the ARG_HEADER argument,
 * which onCreate reads before onCreateView uses it. Every acknowledgement path (footer, header
 * button or acknowledgeError) ends in the attached activity's onErrorAcknowledged, so the activity
 * must implement ErrorFragmentListener.
 */
package com.db.pbc.phototan.db.ui.error;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.binding.FragmentErrorBinding;

abstract public class ErrorFragment extends Fragment {

    private static final String EMPTY_STRING = "";
    private FragmentErrorBinding binding;
    private ErrorFragmentListener listener;
    /**
     * Text for the header bar; it is null when arguments exist but carry no ARG_HEADER entry.
     */
    private String headerText;

    /**
     * Used only when the fragment has no arguments; subclasses may override the empty default.
     */
    protected String getDefaultHeaderText() {
        return EMPTY_STRING;
    }

    abstract int getHeaderTextRes();

    abstract int getInfoTextRes();

    private void bindTexts() {
        binding.tvErrorHeader.setText(getHeaderTextRes());
        binding.tvErrorInfo.setText(getInfoTextRes());
    }

    private void bindFooter() {
        binding.footerError.setRightAction(this::onFooterClicked);
        binding.footerError.setRightActionText(R.string.general_ok);
    }

    private void bindErrorHeader() {
        binding.errorHeader.setHeaderText(headerText);
        binding.errorHeader.setLeftButtonListener(v -> onHeaderButtonClicked(v));
        // areButtonsVisible returns false, so the header buttons stay hidden, including the left
        // button wired above.
        binding.errorHeader.setButtonsVisible(areButtonsVisible());
    }

    private boolean areButtonsVisible() {
        return false;
    }

    private void onFooterClicked(View view) {
        listener.onErrorAcknowledged();
    }

    private void onHeaderButtonClicked(View view) {
        listener.onErrorAcknowledged();
    }

    /**
     * Lets the host trigger the same acknowledgement as the buttons; it needs the fragment
     * attached, because listener is null otherwise.
     */
    public void acknowledgeError() {
        listener.onErrorAcknowledged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof ErrorFragmentListener)) {
            throw new IllegalStateException("Activity must implement ErrorFragmentListener");
        }

        listener = (ErrorFragmentListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any arguments bundle wins, even one without ARG_HEADER: getString then yields null
        // rather than the default text.
        headerText = getArguments() != null ? getArguments().getString("ARG_HEADER") : getDefaultHeaderText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // headerText must already be set by onCreate; the three bind steps below only need the
        // inflated binding.
        binding = FragmentErrorBinding.inflate(inflater, container, false);
        bindErrorHeader();
        bindFooter();
        bindTexts();
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface ErrorFragmentListener {
        void onErrorAcknowledged();
    }
}
