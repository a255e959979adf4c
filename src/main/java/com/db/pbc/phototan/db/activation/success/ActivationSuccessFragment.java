/*
 * Shows the activation success screen and hands the user's confirmation back to the host activity.
 * onCreateView inflates the layout, shows the subtitle through the HeaderFragment helpers and
 * wires the done button. A click does not reach the host directly: it goes to the presenter's
 * confirmActivation, which calls showActivationSuccess on this fragment, which then notifies the
 * listener taken from the context in onAttach. The host must implement ActivationSuccessListener,
 * and the round trip only works between onAttach and onDetach.
 */
package com.db.pbc.phototan.db.activation.success;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.db.pbc.phototan.db.binding.FragmentActivationSuccessBinding;
import com.db.pbc.phototan.db.activation.ui.HeaderFragment;

public class ActivationSuccessFragment extends HeaderFragment<ActivationSuccessPresenter> implements ActivationSuccessView
{
    /**
     * Set in onAttach and cleared in onDetach, so it is null before attach and after detach.
     */
    private ActivationSuccessListener listener;

    public interface ActivationSuccessListener
    {
        void onActivationSuccess();
    }

    private void onDoneClicked(final View view)
    {
        presenter.confirmActivation();
    }

    public static ActivationSuccessFragment newInstance(final String subtitle)
    {
        final ActivationSuccessFragment fragment = new ActivationSuccessFragment();
        // The subtitle goes into the fragment arguments, so it survives when the framework
        // recreates the fragment.
        fragment.setArguments(subtitleArgs(subtitle));
        return fragment;
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);

        // Checking before the cast gives a clear error instead of a ClassCastException when the
        // host does not implement the listener.
        if (!(context instanceof ActivationSuccessListener))
        {
            throw new IllegalStateException("Activity must implement ActivationSuccessListener");
        }

        listener = (ActivationSuccessListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        final FragmentActivationSuccessBinding binding = FragmentActivationSuccessBinding.inflate(inflater);

        bindSubtitle(binding.headerActivationSuccess.tvActivationStep);

        // The click only asks the presenter; the host is told later, through
        // showActivationSuccess.
        dispatch.callbacks.view.listeners.ViewListeners.setOnClickListener(binding.btActivationSuccessDone, view -> onDoneClicked(view));

        return binding.getRoot();
    }

    @Override
    public void showActivationSuccess()
    {
        // Throws if called after onDetach, since the listener is null by then.
        listener.onActivationSuccess();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the reference to the host so the fragment does not keep it alive after onDetach.
        listener = null;
    }

    @Override
    protected ActivationSuccessPresenter createPresenter()
    {
        // Passing this fragment as the view lets confirmActivation call back into
        // showActivationSuccess.
        return new ActivationSuccessPresenterImpl(this);
    }
}
