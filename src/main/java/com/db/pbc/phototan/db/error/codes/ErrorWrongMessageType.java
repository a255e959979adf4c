/*
 * Error giving the wrong-message-type message with code "001", shared with ErrorImageUnreadable.
 */
package com.db.pbc.phototan.db.error.codes;

import com.db.pbc.phototan.db.R;

public class ErrorWrongMessageType extends ErrorBase {

    @Override
    public int getMessageResId() {
        return R.string.error_info_wrong_message_type;
    }

    @Override
    public String getCode() {
        return "001";
    }
}
