/*
 * Login error info for the too-many-devices case reported by the backend. It has its own title and
 * message resources.
 */
package com.db.pbc.phototan.db.error.login;

import com.db.pbc.phototan.db.R;

public class LoginTooManyDevicesBackendErrorInfo extends LoginErrorInfo {
    @Override
    public int getTitleResId() {
        return R.string.login_too_many_devices_backend_error_title;
    }

    @Override
    public int getMessageResId() {
        return R.string.login_too_many_devices_backend_error_message;
    }
}
