/*
 * Presenter actions for push activation: the allow tap, dialog answers and the return from
 * settings.
 */
package com.db.pbc.phototan.db.push.activation;

import com.db.pbc.phototan.db.mvp.Presenter;

public interface PushActivationPresenter extends Presenter {

    void activateNotifications();

    void activateNotificationsOrOpenSettings();

    void onAllowClicked();

    void onSettingsReturned();
}
