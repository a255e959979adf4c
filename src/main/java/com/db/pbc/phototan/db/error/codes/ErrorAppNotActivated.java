/*
 * Error giving the not-activated message with code "002", which ErrorWrongUser also returns.
 */
package com.db.pbc.phototan.db.error.codes;

import com.db.pbc.phototan.db.R;

public class ErrorAppNotActivated extends ErrorBase {

    @Override
    public int getMessageResId() {
        return R.string.error_info_app_not_activated;
    }

    @Override
    public String getCode() {
        return "002";
    }
}
