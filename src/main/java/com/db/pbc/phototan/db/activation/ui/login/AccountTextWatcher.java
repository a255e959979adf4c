/*
 * Watches the account field. afterTextChanged passes the finished text to
 * LoginFragment.onAccountTextChanged, which hands it to the presenter's length check; seven
 * characters move focus onward.
 */
package com.db.pbc.phototan.db.activation.ui.login;

import android.text.Editable;

import com.db.pbc.phototan.db.utils.FormattingTextWatcher;
import com.db.pbc.phototan.db.utils.TextWatcherFormatter;

public final class AccountTextWatcher implements FormattingTextWatcher {
  public final LoginFragment fragment;

  public AccountTextWatcher(LoginFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void afterTextChanged(Editable editable) {
    this.fragment.onAccountTextChanged(editable);
  }

  /**
   * The before- and on-change callbacks pass their raw arguments unchanged to the shared
   * TextWatcherFormatter helper, together with this watcher.
   */
  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    TextWatcherFormatter.formatInputText(this, charSequence, i, i2, i3);
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    TextWatcherFormatter.formatInputChange(this, charSequence, i, i2, i3);
  }
}
