/*
 * Full-page error screen built from a Throwable: the factory stores the throwable and a title
 * resource in the arguments, onCreate resolves them into a title id and an ErrorInfo, and
 * onViewCreated binds the header title, footer and localized texts onto the shared error layout. A
 * throwable that is an ErrorInfo provides its own title and message resources. The OK footer
 * reports to the attached activity through onErrorAcknowledged2, and subclasses can swap the
 * footer or header binding through the protected hooks and fields.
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
import com.db.pbc.phototan.db.error.ErrorInfo;
import com.db.pbc.phototan.db.error.InternalErrorInfo;

public class ThrowableErrorFragment extends Fragment {

    /**
     * Valid only between onCreateView and onDestroyView; subclasses use it inside their bind
     * hooks.
     */
    protected FragmentErrorBinding binding;
    /**
     * Host activity, set in onAttach and cleared in onDetach; it is protected so subclasses can
     * report through it or cast it to a wider listener.
     */
    protected ThrowableErrorFragmentListener listener;
    private ErrorInfo localizedError;
    /**
     * String resource for the header bar; it stays 0 when the fragment has no arguments.
     */
    private int titleId;

    private void onFooterActionClicked(View v) {
        listener.onErrorAcknowledged2();
    }

    /**
     * The throwable travels as a Serializable argument, and the title is a string resource id, for
     * example R.string.general_error when called from newInstance.
     */
    public static ThrowableErrorFragment newInstanceWithTitle(int header,
                                                              Throwable throwable) {
        ThrowableErrorFragment throwableErrorFragment = new ThrowableErrorFragment();
        Bundle args = new Bundle();

        args.putSerializable("ARG_THROWABLE", throwable);
        args.putInt("ARG_TITLE", header);

        throwableErrorFragment.setArguments(args);
        return throwableErrorFragment;
    }

    public static ThrowableErrorFragment newInstance(Throwable throwable) {
        return newInstanceWithTitle(R.string.general_error, throwable);
    }

    private void bindLocalizedError() {
        binding.tvErrorHeader.setText(localizedError.getTitleResId());
        binding.tvErrorInfo.setText(localizedError.getMessageResId());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof ThrowableErrorFragmentListener)) {
            throw new IllegalStateException("Activity must implement ErrorFragmentListener");
        }

        listener = (ThrowableErrorFragmentListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getInt yields 0 when ARG_TITLE is absent.
            titleId = getArguments().getInt("ARG_TITLE");

            // Throwables without localized texts fall back to a generic error
            Throwable throwable = (Throwable) getArguments().getSerializable("ARG_THROWABLE");
            localizedError = throwable instanceof ErrorInfo ? (ErrorInfo) throwable : new InternalErrorInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentErrorBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // The binding is dropped before the base teardown so the fragment does not keep the
        // destroyed view hierarchy while it lives without a view.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreate, so titleId and localizedError are already resolved when these bind
        // steps use them.
        bindHeaderTitle();
        bindFooter();
        bindLocalizedError();

    }

    protected void bindFooter() {
        binding.footerError.setRightActionText(R.string.general_ok);
        binding.footerError.setRightAction(this::onFooterActionClicked);
    }

    /**
     * The header bar title comes from ARG_TITLE, while the ErrorInfo title goes to the
     * tvErrorHeader text.
     */
    protected void bindHeaderTitle() {
        binding.errorHeader.setHeaderTextResource(titleId);
    }

    public interface ThrowableErrorFragmentListener {
        void onErrorAcknowledged2();
    }
}
