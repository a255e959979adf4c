/*
 * Error info that shows the important-notice title with the message for a denied phone permission;
 * it holds no state.
 */
package com.db.pbc.phototan.db.error;

import com.db.pbc.phototan.db.R;

public class PhonePermissionErrorInfo extends ErrorInfo {
    @Override
    public int getTitleResId() {
        return R.string.error_header_important_notice;
    }

    @Override
    public int getMessageResId() {
        return R.string.error_phone_permission_denied;
    }
}
