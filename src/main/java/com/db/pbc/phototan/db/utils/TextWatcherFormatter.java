/*
 * Static hooks that FormattingTextWatcher's default callbacks call; both bodies are empty, so they
 * change neither text nor state.
 */
package com.db.pbc.phototan.db.utils;

public final class TextWatcherFormatter {

    public static void formatInputChange(FormattingTextWatcher formattingTextWatcher, CharSequence s, int start, int before, int count) {
    }

    public static void formatInputText(FormattingTextWatcher formattingTextWatcher, CharSequence s, int start, int before, int count) {
    }
}
