package com.db.pbc.phototan.db.settings;

import com.db.pbc.phototan.db.mvp.Presenter;

public interface SettingsPresenter extends Presenter {

    /**
     * Notify the delegate that notifications settings should be managed at the app level.
     */
    void openAppSettings();

    /**
     * Notify the delegate that notification state has changed.
     */
    void refreshNotificationsState();

    /**
     * Called with the new switch state after the user changes the notifications switch.
     */
    void onNotificationsToggled(boolean checked);

}
