/*
 * PinFragment supplies all behaviour, and this class only chooses the layout and the set-PIN
 * header and body strings. shouldHandleUpButton keeps its default, so an AppCompatActivity host's
 * toolbar is hidden while the fragment is attached.
 */
package com.db.pbc.phototan.db.pin;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.binding.PinCheckFragmentBinding;

/**
 * First step of setting a PIN, using the PIN check layout with no up button.
 */
public class SetPinFragment extends PinFragment {

    public static SetPinFragment newInstance() {
        return new SetPinFragment();
    }

    @Override
    protected int getFooterRes() {
        return R.string.set_pin_body;
    }

    @Override
    protected int getHeaderRes() {
        return R.string.set_pin_header;
    }

    @Override
    protected ViewBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return PinCheckFragmentBinding.inflate(inflater, container, false);
    }
}
