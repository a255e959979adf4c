/*
 * Contract the app-to-app activity uses to drive its presenter: initialize it with the security
 * check and activation controller, then report the user's outcome so the matching response is
 * sent.
 */
package com.db.pbc.phototan.db.activities.apptoapp;

import com.db.pbc.phototan.db.base.DeviceSecurityCheck;
import com.db.pbc.phototan.db.auth.settings.AuthSettingsPresenter;
import com.db.pbc.phototan.db.provider.ActivationProvider;

public interface AppToAppPresenter extends AuthSettingsPresenter {

    void initialize(DeviceSecurityCheck reactivePermissionsChecker, ActivationProvider.ActivationController frameworkInitializer);

    void onCancelled();

    void clearBundle();

    void onTransactionApproved();

    void onErrorAcknowledged();

    void onDeclined();

}
