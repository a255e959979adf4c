/*
 * Change-PIN screen that asks for the current PIN and whose footer reports onForgotPin through
 * actionListener; it is set only when the host implements PinActionListener.
 */
package com.db.pbc.phototan.db.pin;

import com.db.pbc.phototan.db.R;

public class ForgotPinFragment extends ChangePinFragment {

    public static ForgotPinFragment newInstance() {
        return new ForgotPinFragment();
    }

    @Override
    protected void onFooterClicked() {
        actionListener.onForgotPin();
    }

    @Override
    protected int getFooterRes() {
        return R.string.pin_forgot_footer;
    }

    @Override
    protected int getHeaderRes() {
        return R.string.change_pin_current_header;
    }
}
