/*
 * Base for the change-PIN screens. It uses the plain PIN check layout and the change-PIN title,
 * and shows no up button. Because shouldHandleUpButton returns false, PinFragment neither hides
 * nor restores the toolbar for these screens. Subclasses only choose the header and footer
 * strings.
 */
package com.db.pbc.phototan.db.pin;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.binding.PinCheckFragmentBinding;

public abstract class ChangePinFragment extends PinFragment {

    @Override
    public boolean hasUpButton() {
        return false;
    }

    @Override
    protected boolean shouldHandleUpButton() {
        return false;
    }

    @Override
    protected int getTitleRes() {
        return R.string.change_pin_header;
    }

    @Override
    protected ViewBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return PinCheckFragmentBinding.inflate(inflater, container, false);
    }
}
