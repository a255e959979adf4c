/*
 * Change-PIN screen that uses the set_pin_confirm header with the empty_string resource as its
 * footer; everything else is inherited.
 */
package com.db.pbc.phototan.db.pin;

import com.db.pbc.phototan.db.R;

public class PinConfirmFragment extends ChangePinFragment {

    public static PinConfirmFragment newInstance() {
        return new PinConfirmFragment();
    }

    @Override
    protected int getFooterRes() {
        return R.string.empty_string;
    }

    @Override
    protected int getHeaderRes() {
        return R.string.set_pin_confirm;
    }
}
