/*
 * Shows the welcome screen and tells the host activity when the start button is pressed. The host
 * must implement WelcomeListener, which is checked in onAttach and released in onDetach.
 */
package com.db.pbc.phototan.db.welcome;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.db.pbc.phototan.db.binding.WelcomeBinding;

import dispatch.callbacks.view.listeners.ViewListeners;

public class WelcomeFragment extends Fragment {

    private WelcomeListener listener;

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WelcomeListener) {
            listener = (WelcomeListener) context;
        } else {
            // Failing here surfaces a wrong host as soon as the fragment is attached.
            throw new IllegalStateException("Activity must implement WelcomeListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without the container, and the fragment system attaches the
        // returned root view.
        final WelcomeBinding binding = WelcomeBinding.inflate(inflater);
        ViewListeners.setOnClickListener(binding.btStart, view -> onStartButtonClick(view));
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding the activity after detach.
        listener = null;
    }

    private void onStartButtonClick(View v) {
        // Forwards the click to the host using the listener captured in onAttach.
        listener.onWelcomeStart();
    }

    public interface WelcomeListener {
        void onWelcomeStart();
    }
}
