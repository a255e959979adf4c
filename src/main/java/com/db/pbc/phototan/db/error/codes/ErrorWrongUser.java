/*
 * Error giving the wrong-user message with code "002", the same code ErrorAppNotActivated returns.
 */
package com.db.pbc.phototan.db.error.codes;

import com.db.pbc.phototan.db.R;

public class ErrorWrongUser extends ErrorBase {

    @Override
    public int getMessageResId() {
        return R.string.error_info_wrong_user;
    }

    @Override
    public String getCode() {
        return "002";
    }
}
