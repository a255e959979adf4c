/*
 * Login error info for an expired login; it returns its own title and message resource ids and
 * holds no state.
 */
package com.db.pbc.phototan.db.error.login;

import com.db.pbc.phototan.db.R;

public class LoginExpiredErrorInfo extends LoginErrorInfo {
    @Override
    public int getTitleResId() {
        return R.string.login_expired_error_title;
    }

    @Override
    public int getMessageResId() {
        return R.string.login_expired_error_message;
    }
}
