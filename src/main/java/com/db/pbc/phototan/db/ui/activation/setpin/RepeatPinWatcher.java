/*
 * Text watcher for the confirmation PIN field; after each change it passes the text to
 * SetPinFragment.onRepeatPinTextChanged, which checks both PINs together.
 */
package com.db.pbc.phototan.db.ui.activation.setpin;

import android.text.Editable;

import com.db.pbc.phototan.db.utils.FormattingTextWatcher;

public final class RepeatPinWatcher implements FormattingTextWatcher {

    public final SetPinFragment fragment;

    public RepeatPinWatcher(SetPinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void afterTextChanged(Editable modifiableEditable) {
        fragment.onRepeatPinTextChanged(modifiableEditable);
    }
}
