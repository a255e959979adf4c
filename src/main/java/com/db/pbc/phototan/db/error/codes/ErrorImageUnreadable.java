/*
 * Error giving the unreadable-image message with code "001", the same code ErrorWrongMessageType
 * returns.
 */
package com.db.pbc.phototan.db.error.codes;

import com.db.pbc.phototan.db.R;

public class ErrorImageUnreadable extends ErrorBase {

    @Override
    public int getMessageResId() {
        return R.string.error_info_image_unreadable;
    }

    @Override
    public String getCode() {
        return "001";
    }
}
