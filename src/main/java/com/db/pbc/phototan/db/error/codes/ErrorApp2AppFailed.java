/*
 * Error pairing the app2app failure message with code "000", the same code ErrorGeneral returns.
 */
package com.db.pbc.phototan.db.error.codes;

import com.db.pbc.phototan.db.R;

public class ErrorApp2AppFailed extends ErrorBase {

    @Override
    public int getMessageResId() {
        return R.string.error_info_app2app_fail;
    }

    @Override
    public String getCode() {
        return "000";
    }

}
