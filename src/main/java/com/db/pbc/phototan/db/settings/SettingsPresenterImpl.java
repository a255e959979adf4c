/*
 * Drives the settings screen. On start it fills in device info, sets the notifications switch from
 * the system state, and shows the activations row when the device is activated. After that it
 * turns switch toggles and dialog outcomes into view calls.
 */
package com.db.pbc.phototan.db.settings;

import com.db.pbc.phototan.db.factory.account.AccountInfoFactory;
import com.db.pbc.phototan.db.provider.device.ActivationStatusProvider;
import com.db.pbc.phototan.db.mvp.BasePresenter;
import com.db.pbc.phototan.db.utils.AnalyticsEvents;

public class SettingsPresenterImpl extends BasePresenter<SettingsView>
        implements SettingsPresenter {

    private final AccountInfoFactory.AccountInfoProvider deviceInfoRetriever;

    SettingsPresenterImpl(SettingsView view,
                          AccountInfoFactory.AccountInfoProvider deviceInfoRetriever) {
        super(view);
        this.deviceInfoRetriever = deviceInfoRetriever;
    }

    @Override
    public void openAppSettings() {
        view.openAppDetails();
    }

    @Override
    public void refreshNotificationsState() {
        // Reads the system state back instead of trusting the switch, so a cancelled dialog
        // reverts the user's toggle.
        view.setNotificationsSwitch(view.isNotificationsEnabled());
    }

    @Override
    public void onNotificationsToggled(boolean checked) {
        // Logs the direction of the toggle before the dialog opens; the switch already shows the
        // new value at this point.
        AnalyticsEvents.logEvent(checked
                ? "SettingsNotificationActivate"
                : "SettingsNotificationDeactivate");
        view.showNotificationsDialog(checked);
    }

    @Override
    public void start() {
        view.showDeviceInfo(deviceInfoRetriever.getAccountInfo());
        view.setNotificationsSwitch(view.isNotificationsEnabled());

        // Activations is only ever shown here, never hidden.
        if (ActivationStatusProvider.create().isActivated()) {
            view.showActivations();
        }
    }
}
