/*
 * Gives typed access to an icon and a label inside a LinearLayout that PinCheckHomeFragmentBinding
 * binds as an include; the only way to build it is bind, which finds both views by ID.
 */
package com.db.pbc.phototan.db.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

public final class FingerprintSwitchBinding implements ViewBinding {

  private final LinearLayout rootView;

  public final ImageView ivIcon;

  public final TextView tvLabel;

  private FingerprintSwitchBinding(LinearLayout rootView, ImageView ivIcon,
      TextView tvLabel) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.tvLabel = tvLabel;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FingerprintSwitchBinding bind(View rootView) {
    int id;
    // id is set before each search, so breaking out of this block leaves it naming the first
    // missing view; for example, with no iv_icon, tv_label is never searched.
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

      return new FingerprintSwitchBinding((LinearLayout) rootView, ivIcon, tvLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
