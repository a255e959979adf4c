/*
 * Text watcher for the first PIN field that passes the finished text to
 * SetPinFragment.onEnterPinTextChanged after each change.
 */
package com.db.pbc.phototan.db.ui.activation.setpin;

import android.text.Editable;

import com.db.pbc.phototan.db.utils.FormattingTextWatcher;

public final class EnterPinWatcher implements FormattingTextWatcher {

    public final SetPinFragment fragment;

    public EnterPinWatcher(SetPinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void afterTextChanged(Editable modifiableEditable) {
        fragment.onEnterPinTextChanged(modifiableEditable);
    }
}
