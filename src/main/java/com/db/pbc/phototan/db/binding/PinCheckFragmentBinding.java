/*
 * Binds a PIN entry screen under a FrameLayout: a PinEditText, a Header view, title and subtitle
 * texts and a cancel text. Only the three-argument inflate exists, so callers must state both
 * parent and attachment. bind looks up the five views in order and fails with a
 * NullPointerException on the first missing ID.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.views.Header;
import com.db.pbc.phototan.db.views.PinEditText;

public final class PinCheckFragmentBinding implements ViewBinding {

  private final FrameLayout rootView;

  public final PinEditText etPin;

  /**
   * Header and PinEditText are view classes found directly by ID, unlike included layouts, which
   * get a binding of their own.
   */
  public final Header headerPin;

  public final TextView tvCancel;

  public final TextView tvSubtitle;

  public final TextView tvTitle;

  private PinCheckFragmentBinding(FrameLayout rootView, PinEditText etPin,
      Header headerPin, TextView tvCancel, TextView tvSubtitle,
      TextView tvTitle) {
    this.rootView = rootView;
    this.etPin = etPin;
    this.headerPin = headerPin;
    this.tvCancel = tvCancel;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static PinCheckFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates fragment_pin_check unattached so the returned view is the screen's root even when a
    // parent is given.
    View root = inflater.inflate(R.layout.fragment_pin_check, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  public static PinCheckFragmentBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.et_pin;
      PinEditText etPin = rootView.findViewById(id);
      if (etPin == null) {
        break missingId;
      }

      id = R.id.header_pin;
      Header headerPin = rootView.findViewById(id);
      if (headerPin == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = rootView.findViewById(id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = rootView.findViewById(id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other type fails this cast.
      return new PinCheckFragmentBinding((FrameLayout) rootView, etPin, headerPin, tvCancel,
          tvSubtitle, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
