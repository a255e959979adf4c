/*
 * Base for coded errors: supplies the general error string as the title and requires a short code
 * string from each subclass.
 */
package com.db.pbc.phototan.db.error.codes;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.error.ErrorInfo;

public abstract class ErrorBase extends ErrorInfo {

    @Override
    public int getTitleResId() {
        return R.string.error_info_general;
    }

    public abstract String getCode();
}
