/*
 * Wraps a ConstraintLayout with no child references, giving an include a binding object without
 * any ID lookups.
 */
package com.db.pbc.phototan.db.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class PlainConstraintBinding implements ViewBinding {

  private final ConstraintLayout rootView;

  private PlainConstraintBinding(ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PlainConstraintBinding bind(View view) {
    // Null is rejected explicitly; a non-null view of another type fails the cast below with
    // ClassCastException.
    if (view == null) {
      throw new NullPointerException("rootView");
    }

    return new PlainConstraintBinding((ConstraintLayout) view);
  }

}
