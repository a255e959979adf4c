/*
 * Login error info for the too-many-devices case in settings. It has its own title and message
 * resources and holds no state.
 */
package com.db.pbc.phototan.db.error.login;

import com.db.pbc.phototan.db.R;

public class LoginTooManyDevicesSettingsErrorInfo extends LoginErrorInfo {
    @Override
    public int getTitleResId() {
        return R.string.login_too_many_devices_settings_error_title;
    }

    @Override
    public int getMessageResId() {
        return R.string.login_too_many_devices_settings_error_message;
    }
}
