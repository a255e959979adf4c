/*
 * Change-PIN screen that supplies the personal header string and reuses the set-PIN body string as
 * its footer; all behaviour comes from ChangePinFragment and PinFragment.
 */
package com.db.pbc.phototan.db.pin;

import com.db.pbc.phototan.db.R;

public class ChangePinPersonalFragment extends ChangePinFragment {

    public static ChangePinPersonalFragment newInstance() {
        return new ChangePinPersonalFragment();
    }


    @Override
    protected int getFooterRes() {
        return R.string.set_pin_body;
    }

    @Override
    protected int getHeaderRes() {
        return R.string.change_pin_personal_header;
    }
}
