/*
 * Error info for a failed first activation code. It uses a dedicated title resource rather than
 * the general one, along with its own message.
 */
package com.db.pbc.phototan.db.error.login;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.error.ErrorInfo;

public class ActivationFirstCodeErrorInfo extends ErrorInfo {
    @Override
    public int getTitleResId() {
        return R.string.error_info_activation_first_code_title;
    }

    @Override
    public int getMessageResId() {
        return R.string.error_info_activation_first_code_error;
    }
}
