package com.db.pbc.phototan.db.activation.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.db.pbc.phototan.db.mvp.BaseFragment;
import com.db.pbc.phototan.db.mvp.Presenter;

/**
 * A base class for activation fragments that share a common header
 *
 * @param <T> the presenter type
 */
public abstract class HeaderFragment<T extends Presenter> extends BaseFragment<T> {

  private static final String HEADER_SUBTITLE_KEY = "HEADER_SUBTITLE";

  /**
   * Packs the subtitle under the key bindSubtitle reads, so fragments built with these args show
   * it in their header.
   */
  protected static Bundle subtitleArgs(String subtitle) {
    Bundle args = new Bundle();
    args.putString(HEADER_SUBTITLE_KEY, subtitle);
    return args;
  }

  /**
   * Leaves the view's text untouched when no arguments were set.
   */
  protected void bindSubtitle(TextView subtitleView) {
    if (getArguments() != null) {
      subtitleView.setText(getArguments().getString(HEADER_SUBTITLE_KEY));
    }
  }
}
