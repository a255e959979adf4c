/*
 * Wraps the icon and label of a ConstraintLayout button; the root itself doubles as
 * clHomeBottomButton, so both fields point at the same object.
 */
package com.db.pbc.phototan.db.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

public final class HomeBottomButtonBinding implements ViewBinding {

  private final ConstraintLayout rootView;

  public final ConstraintLayout clHomeBottomButton;

  public final ImageView ivIcon;

  public final TextView tvLabel;

  private HomeBottomButtonBinding(ConstraintLayout rootView,
      ConstraintLayout clHomeBottomButton, ImageView ivIcon,
      TextView tvLabel) {
    this.rootView = rootView;
    this.clHomeBottomButton = clHomeBottomButton;
    this.ivIcon = ivIcon;
    this.tvLabel = tvLabel;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static HomeBottomButtonBinding bind(View rootView) {
    // The cast happens before any lookup, so a root of another type fails with ClassCastException
    // before missing IDs are checked.
    ConstraintLayout clHomeBottomButton = (ConstraintLayout) rootView;

    int id;
    // Lookups search only this root's subtree, which lets the same iv_icon and tv_label IDs repeat
    // across the four footer buttons without one button picking up another's views.
    missingId: {
      id = R.id.iv_icon;
      ImageView ivIcon = rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_label;
      TextView tvLabel = rootView.findViewById(id);
      if (tvLabel == null) {
        break missingId;
      }

      return new HomeBottomButtonBinding((ConstraintLayout) rootView, clHomeBottomButton, ivIcon,
          tvLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
