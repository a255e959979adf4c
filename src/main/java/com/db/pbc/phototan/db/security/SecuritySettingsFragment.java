/*
 * Shows the security settings screen and forwards the user's actions to the hosting activity,
 * which must implement SecuritySettingsListener or attaching fails. Tapping the fingerprint row
 * flips the switch. The switch reports changes to the host only after setFingerprintChecked has
 * installed its change listener. The host drives the row from outside through
 * setFingerprintVisible and setFingerprintChecked, which both need the view to exist.
 */
package com.db.pbc.phototan.db.security;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.binding.SecuritySettingsBinding;
import com.db.pbc.phototan.db.binding.SettingsFingerprintBinding;
import com.db.pbc.phototan.db.views.Header;

import dispatch.callbacks.view.listeners.ViewListeners;

public class SecuritySettingsFragment extends Fragment {

    /**
     * Cached in bindSecurityViews and used by the row click and by setFingerprintChecked.
     */
    private SwitchCompat fingerprintSwitch;
    /**
     * Set in onAttach and cleared in onDetach, so callbacks are only valid while attached.
     */
    private SecuritySettingsListener listener;
    private SecuritySettingsBinding binding;

    public static SecuritySettingsFragment newInstance() {
        return new SecuritySettingsFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Failing here lets every later callback assume a host that implements the interface.
        if (context instanceof SecuritySettingsListener) {
            listener = (SecuritySettingsListener) context;
        } else {
            throw new IllegalStateException("Activity must implement SecuritySettingsListener");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = SecuritySettingsBinding.inflate(inflater);

        // Both helpers read the binding, so they must run after inflation.
        setupHeader();
        bindSecurityViews();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // After this point setFingerprintVisible would find no binding.
        binding = null;
        super.onDestroyView();
    }

    private void bindSecurityViews() {
        ViewListeners.setOnClickListener(binding.sbChangePin, this::onChangePinClick);
        final SettingsFingerprintBinding fingerprintBinding = binding.incFingerprintSwitch;
        fingerprintSwitch = fingerprintBinding.switchFingerprint;
        // The whole included row is clickable, not just the switch.
        ViewListeners.setOnClickListener(fingerprintBinding.getRoot(), this::onFingerprintRowClick);
    }

    private void setupHeader() {
        final Header header = binding.headerSettings;
        header.setHeaderTextResource(R.string.general_security);
        header.setLeftButtonListener(this::onBackClick);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Uses the activity's normal back handling and does nothing when no activity is attached.
     */
    private void closeScreen() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private void onFingerprintSwitchChanged(CompoundButton buttonView, boolean checked) {
        listener.onFingerprintToggled(checked);
    }

    private void onChangePinClick(View view) {
        listener.onChangePinRequested();
    }

    private void onFingerprintRowClick(View view) {
        fingerprintSwitch.toggle();
    }

    private void onBackClick(View view) {
        closeScreen();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden row takes no space.
     */
    public void setFingerprintVisible(boolean visible) {
        binding.incFingerprintSwitch.getRoot().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setFingerprintChecked(boolean checked) {
        // Removing the listener first keeps this programmatic change from reaching the host as a
        // user toggle. Reattaching it afterwards is also where user toggles start being forwarded.
        fingerprintSwitch.setOnCheckedChangeListener(null);
        fingerprintSwitch.setChecked(checked);
        fingerprintSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                onFingerprintSwitchChanged(buttonView, isChecked));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, including when coming back from another
        // screen.
        listener.onScreenResumed();
    }

    public interface SecuritySettingsListener {
        void onChangePinRequested();
        void onFingerprintToggled(boolean isChecked);
        void onScreenResumed();
    }
}
