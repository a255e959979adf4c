/*
 * TextWatcher whose two change callbacks forward their arguments to TextWatcherFormatter; only
 * afterTextChanged stays abstract, so a lambda can implement it.
 */
package com.db.pbc.phototan.db.utils;

import android.text.TextWatcher;

public interface FormattingTextWatcher extends TextWatcher {

    @Override
    default void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        TextWatcherFormatter.formatInputText(this, charSequence, i, i2, i3);
    }

    @Override
    default void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        TextWatcherFormatter.formatInputChange(this, charSequence, i, i2, i3);
    }
}
