/*
 * Renders the settings screen in a presenter-driven setup. The fragment implements SettingsView
 * for a SettingsPresenterImpl and forwards the notifications switch, dialog results and onStart to
 * it. Security and activations taps go straight to the host through SettingsInteractionListener. A
 * user toggle leads the presenter to open NotificationSettingsDialog. Confirming it opens the
 * system app details screen, and cancelling it resets the switch to the real system notification
 * state. The switch is only set by code with its change listener removed, so only user toggles
 * reach the presenter.
 */
package com.db.pbc.phototan.db.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;

import com.db.pbc.phototan.db.binding.SettingsBinding;
import com.db.pbc.phototan.db.device.DeviceInfo;
import com.db.pbc.phototan.db.factory.account.AccountInfoFactory;
import com.db.pbc.phototan.db.notification.NotificationSettingsDialog;
import com.db.pbc.phototan.db.mvp.BaseFragment;

import dispatch.callbacks.view.listeners.ViewListeners;

public class SettingsFragment extends BaseFragment<SettingsPresenter>
        implements SettingsView, NotificationSettingsDialog.NotificationSettingsListener {

    private static final String DIALOG_NOTIFICATIONS_SETTINGS = "dialog_notifications_settings";
    /**
     * Uri.fromParts combines this scheme with the package name into the package URI the app
     * details settings intent expects.
     */
    private static final String NOTIFICATION_SETTINGS_SCHEME = "package";
    /**
     * Request code handed to the notifications dialog along with this fragment as its target.
     */
    private static final int DIALOG_REQUEST_CODE = 1;
    private SwitchCompat notificationsSwitch;
    private SettingsBinding binding;
    private SettingsInteractionListener listener;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void showNotificationsDialog(boolean checked) {
        // Without a fragment manager no dialog is shown, and the switch keeps the value the user
        // just toggled to.
        if (getFragmentManager() != null) {
            final NotificationSettingsDialog notificationsFragment =
                    NotificationSettingsDialog.newInstance(checked);
            // This fragment implements NotificationSettingsListener, and the dialog can reach it
            // through getTargetFragment.
            notificationsFragment.setTargetFragment(this, DIALOG_REQUEST_CODE);
            notificationsFragment.show(getFragmentManager(), DIALOG_NOTIFICATIONS_SETTINGS);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (!(context instanceof SettingsInteractionListener)) {
            throw new IllegalStateException("Activity must implement OnSettingsInteractionListener");
        }

        // Kept until onDestroy rather than onDetach.
        listener = (SettingsInteractionListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = SettingsBinding.inflate(inflater);

        setupHeader();
        setClickListeners();

        // Gets no change listener here. setNotificationsSwitch, called from the presenter's start,
        // attaches it.
        notificationsSwitch = binding.incNotificationsSwitch.switchNotifications;
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    @Override
    public void onDestroyView() {
        // The view methods the presenter calls need the binding, so they only work between
        // onCreateView and onDestroyView.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void showActivations() {
        // Only ever made visible; nothing in this class hides it again.
        binding.sbActivations.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDeviceInfo(DeviceInfo deviceInfo) {
        binding.incSettingsBottomItems.deviceInfoLanguage.setValue(deviceInfo.getDeviceLanguage());
        binding.incSettingsBottomItems.deviceInfoModel.setValue(deviceInfo.getDeviceModel());
        binding.incSettingsBottomItems.deviceInfoOsVersion.setValue(deviceInfo.getDeviceOsVersion());
        binding.incSettingsBottomItems.deviceInfoAppVersion.setValue(deviceInfo.getAppVersion());
    }

    @Override
    public void openAppDetails() {
        // Does nothing when no activity is attached.
        if (getActivity() != null) {
            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts(NOTIFICATION_SETTINGS_SCHEME, getActivity().getPackageName(), null));
            startActivity(intent);
        }
    }

    @Override
    public boolean isNotificationsEnabled() {
        if (getContext() != null) {
            // Reflects the system's per-app notification setting, not a value stored by the app;
            // while detached it reports false.
            return NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
        }

        return false;
    }

    @Override
    public void onSettingsConfirmed() {
        // Dialog confirmed: the presenter routes this back to openAppDetails.
        presenter.openAppSettings();
    }

    @Override
    public void onSettingsCancelled() {
        // Dialog cancelled: the presenter rereads the system state, which undoes the user's toggle
        // on the switch.
        presenter.refreshNotificationsState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after onCreateView, so the binding and switch exist when the
        // presenter fills the view.
        presenter.start();
    }

    @NonNull
    @Override
    protected SettingsPresenter createPresenter() {
        return new SettingsPresenterImpl(this, AccountInfoFactory.create(getContext()));
    }

    @Override
    public void setNotificationsSwitch(boolean checked) {
        // Same pattern as the security screen: the listener is removed so this setChecked is not
        // treated as a user toggle, then reattached.
        notificationsSwitch.setOnCheckedChangeListener(null);
        notificationsSwitch.setChecked(checked);
        notificationsSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                onNotificationsSwitchChanged(buttonView, isChecked));
    }

    private void setClickListeners() {
        // The whole row flips the switch, and the flip then goes through
        // onNotificationsSwitchChanged once the change listener is attached.
        ViewListeners.setOnClickListener(binding.incNotificationsSwitch.getRoot(), this::toggleNotificationsSwitch);
        ViewListeners.setOnClickListener(binding.sbSecuritySettings, this::onSecurityClick);
        ViewListeners.setOnClickListener(binding.sbActivations, this::onActivationsClick);
    }

    private void setupHeader() {
        binding.headerSettings.setLeftButtonListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void onSecurityClick(View view) {
        listener.onSecurityRequested();
    }

    private void onActivationsClick(View view) {
        listener.onActivationsRequested();
    }

    private void onNotificationsSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        presenter.onNotificationsToggled(isChecked);
    }

    private void toggleNotificationsSwitch(View view) {
        notificationsSwitch.toggle();
    }

    public interface SettingsInteractionListener {
        void onSecurityRequested();
        void onActivationsRequested();
    }
}
