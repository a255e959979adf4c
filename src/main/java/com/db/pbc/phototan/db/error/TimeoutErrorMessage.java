/*
 * Error info for a timeout that, unlike TimeoutErrorInfo, uses its own timeout title resource
 * instead of the general title.
 */
package com.db.pbc.phototan.db.error;

import com.db.pbc.phototan.db.R;

public class TimeoutErrorMessage extends ErrorInfo {
    @Override
    public int getTitleResId() {
        return R.string.timeout_error_title;
    }

    @Override
    public int getMessageResId() {
        return R.string.timeout_error_message;
    }
}
