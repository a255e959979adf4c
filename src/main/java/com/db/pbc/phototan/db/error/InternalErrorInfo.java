/*
 * Error info that pairs the general error title with the internal-error message; both are fixed
 * resource ids and it holds no state.
 */
package com.db.pbc.phototan.db.error;

import com.db.pbc.phototan.db.R;

public class InternalErrorInfo extends ErrorInfo {
    @Override
    public int getTitleResId() {
        return R.string.error_info_general;
    }

    @Override
    public int getMessageResId() {
        return R.string.error_info_internal;
    }
}
