package com.db.pbc.phototan.db.utils;

import android.text.TextWatcher;

/**
 * Marks a text watcher used together with the formatter.
 */
public interface FormattingTextWatcher extends TextWatcher {
}
