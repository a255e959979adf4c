/*
 * Login error info for a technical login failure; it returns its own title and message resource
 * ids and holds no state.
 */
package com.db.pbc.phototan.db.error.login;

import com.db.pbc.phototan.db.R;

public class LoginTechnicalErrorInfo extends LoginErrorInfo {
    @Override
    public int getTitleResId() {
        return R.string.login_technical_error_title;
    }

    @Override
    public int getMessageResId() {
        return R.string.login_technical_error_message;
    }
}
