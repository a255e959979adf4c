/*
 * Same shape as the bottom-button binding: a ConstraintLayout root whose icon and label are found
 * by ID, with the root also exposed as clHomeTopButton.
 */
package com.db.pbc.phototan.db.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

public final class HomeTopButtonBinding implements ViewBinding {

  private final ConstraintLayout rootView;

  public final ConstraintLayout clHomeTopButton;

  public final ImageView ivIcon;

  public final TextView tvLabel;

  private HomeTopButtonBinding(ConstraintLayout rootView,
      ConstraintLayout clHomeTopButton, ImageView ivIcon,
      TextView tvLabel) {
    this.rootView = rootView;
    this.clHomeTopButton = clHomeTopButton;
    this.ivIcon = ivIcon;
    this.tvLabel = tvLabel;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static HomeTopButtonBinding bind(View rootView) {
    // Taken before the labeled block, so a wrong root type throws ClassCastException even when
    // both child views exist.
    ConstraintLayout clHomeTopButton = (ConstraintLayout) rootView;

    int id;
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

      return new HomeTopButtonBinding((ConstraintLayout) rootView, clHomeTopButton, ivIcon,
          tvLabel);
    }
    // When iv_icon is missing the block breaks with id still set to it, so the message names
    // iv_icon and tv_label is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
