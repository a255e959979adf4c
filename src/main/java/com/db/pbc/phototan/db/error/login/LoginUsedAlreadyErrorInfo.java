/*
 * Login error info for a login that was already used; it returns its own title and message
 * resource ids.
 */
package com.db.pbc.phototan.db.error.login;

import com.db.pbc.phototan.db.R;

public class LoginUsedAlreadyErrorInfo extends LoginErrorInfo {
    @Override
    public int getTitleResId() {
        return R.string.login_used_already_error_title;
    }

    @Override
    public int getMessageResId() {
        return R.string.login_used_already_error_message;
    }
}
