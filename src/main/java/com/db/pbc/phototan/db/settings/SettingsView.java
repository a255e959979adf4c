package com.db.pbc.phototan.db.settings;

import com.db.pbc.phototan.db.device.DeviceInfo;
import com.db.pbc.phototan.db.mvp.ScreenView;

/**
 * Screen contract for the settings screen, driven by SettingsPresenter.
 */
public interface SettingsView extends ScreenView {

    /**
     * Show a dialog for enabling or disabling notifications.
     *
     * @param enabled true if notifications are enabled.
     */
    void showNotificationsDialog(boolean enabled);

    /**
     * Show the activations item.
     */
    void showActivations();

    /**
     * Show all device info.
     *
     * @param deviceInfo all device related information.
     */
    void showDeviceInfo(DeviceInfo deviceInfo);

    /**
     * Open the application details to the user.
     */
    void openAppDetails();

    /**
     * Check if user has enabled notifications for this app.
     *
     * @return true if notifications are enabled.
     */
    boolean isNotificationsEnabled();

    /**
     * Show if the notifications switch is checked.
     *
     * @param checked true if notifications should be shown as enabled.
     */
    void setNotificationsSwitch(boolean checked);
}
