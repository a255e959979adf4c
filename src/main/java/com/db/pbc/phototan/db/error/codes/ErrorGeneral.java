/*
 * Error using the general string as both title and message, with code "000", shared with
 * ErrorApp2AppFailed.
 */
package com.db.pbc.phototan.db.error.codes;

import com.db.pbc.phototan.db.R;

public class ErrorGeneral extends ErrorBase {

    @Override
    public int getMessageResId() {
        return R.string.error_info_general;
    }

    @Override
    public String getCode() {
        return "000";
    }
}
