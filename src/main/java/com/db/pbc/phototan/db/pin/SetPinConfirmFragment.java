package com.db.pbc.phototan.db.pin;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import b.q.a_2;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.binding.PinCheckFragmentBinding;

/**
 * Confirmation step of setting a PIN. It is the only PIN screen here that shows an up button, and
 * that button cancels through valueListener.
 */
public class SetPinConfirmFragment extends PinFragment {

    public static SetPinConfirmFragment newInstance() {
        return new SetPinConfirmFragment();
    }
    @Override
    protected int getFooterRes() {
        return R.string.set_pin_confirm_body;
    }

    @Override
    protected int getHeaderRes() {
        return R.string.set_pin_confirm;
    }

    @Override
    protected a_2 createBinding(LayoutInflater inflater, ViewGroup container) {
        return PinCheckFragmentBinding.inflate(inflater, container, false);
    }

    @Override
    public boolean hasUpButton() {
        return true;
    }
}
