/*
 * Binds the home variant of the PIN check: the same PIN field, header and texts as the plain PIN
 * screen, plus an included plain block and an included fingerprint switch, each wrapped in its own
 * binding. inflate builds fragment_pin_check_home, and bind resolves the views in a fixed order.
 * bind nests the bindings of the two includes and throws a NullPointerException naming the first
 * missing ID.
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

public final class PinCheckHomeFragmentBinding implements ViewBinding {

  private final FrameLayout rootView;

  public final PinEditText etPin;

  /**
   * Not a child view: bind fills this with the root itself, so it and getRoot() return the same
   * FrameLayout.
   */
  public final FrameLayout frameLayout;

  public final PlainConstraintBinding headerHomeId;

  public final Header headerPin;

  public final FingerprintSwitchBinding incSwitchFingerprint;

  public final TextView tvCancel;

  public final TextView tvSubtitle;

  public final TextView tvTitle;

  private PinCheckHomeFragmentBinding(FrameLayout rootView, PinEditText etPin,
      FrameLayout frameLayout, PlainConstraintBinding headerHomeId,
      Header headerPin, FingerprintSwitchBinding incSwitchFingerprint,
      TextView tvCancel, TextView tvSubtitle, TextView tvTitle) {
    this.rootView = rootView;
    this.etPin = etPin;
    this.frameLayout = frameLayout;
    this.headerHomeId = headerHomeId;
    this.headerPin = headerPin;
    this.incSwitchFingerprint = incSwitchFingerprint;
    this.tvCancel = tvCancel;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static PinCheckHomeFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pin_check_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PinCheckHomeFragmentBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.et_pin;
      PinEditText etPin = rootView.findViewById(id);
      if (etPin == null) {
        break missingId;
      }

      // The cast sits after the et_pin lookup, so a missing et_pin gives the NullPointerException
      // first; otherwise a root that is not a FrameLayout fails here before header_home_id is
      // searched.
      FrameLayout frameLayout = (FrameLayout) rootView;

      id = R.id.header_home_id;
      View headerHomeId = rootView.findViewById(id);
      if (headerHomeId == null) {
        break missingId;
      }
      // PlainConstraintBinding checks only that the view is a non-null ConstraintLayout; no
      // children are looked up.
      PlainConstraintBinding binding_headerHomeId = PlainConstraintBinding.bind(headerHomeId);

      id = R.id.header_pin;
      Header headerPin = rootView.findViewById(id);
      if (headerPin == null) {
        break missingId;
      }

      id = R.id.inc_switch_fingerprint;
      View incSwitchFingerprint = rootView.findViewById(id);
      if (incSwitchFingerprint == null) {
        break missingId;
      }
      // The switch's own bind searches for iv_icon and tv_label inside this include only, and its
      // failure names those IDs rather than inc_switch_fingerprint.
      FingerprintSwitchBinding binding_incSwitchFingerprint = FingerprintSwitchBinding.bind(incSwitchFingerprint);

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

      return new PinCheckHomeFragmentBinding((FrameLayout) rootView, etPin, frameLayout,
          binding_headerHomeId, headerPin, binding_incSwitchFingerprint, tvCancel, tvSubtitle,
          tvTitle);
    }
    // Names the ID held in id at the moment of the break, for example tv_subtitle when it alone is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
