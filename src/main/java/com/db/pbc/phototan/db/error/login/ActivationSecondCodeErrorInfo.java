/*
 * Error info for the second activation code. It reuses the general error title, so only its
 * message resource is specific.
 */
package com.db.pbc.phototan.db.error.login;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.error.ErrorInfo;

public class ActivationSecondCodeErrorInfo extends ErrorInfo {
    @Override
    public int getTitleResId() {
        return R.string.error_info_general;
    }

    @Override
    public int getMessageResId() {
        return R.string.error_info_activation_second_code_error;
    }
}
