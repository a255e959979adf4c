/*
 * Error info that pairs the general error title with the message about a problem removing a token;
 * it holds no state.
 */
package com.db.pbc.phototan.db.error;

import com.db.pbc.phototan.db.R;

public class RemoveTokenErrorInfo extends ErrorInfo {
    @Override
    public int getTitleResId() {
        return R.string.error_info_general;
    }

    @Override
    public int getMessageResId() {
        return R.string.error_remove_token_issue;
    }
}
