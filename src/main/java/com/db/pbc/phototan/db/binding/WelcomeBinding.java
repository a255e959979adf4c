/*
 * Exposes the fragment_welcome layout's start button, image, title and message as fields. Both
 * inflate overloads delegate to bind, which checks bt_start, iv_welcome_image, tv_welcome_message
 * and tv_welcome_title in that order. It builds the holder only if each view is present, and the
 * first missing id triggers a NullPointerException naming it.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

public final class WelcomeBinding implements ViewBinding {
  /**
   * Private, so callers reach the root only through getRoot, which returns it typed as
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btStart;

  @NonNull
  public final ImageView ivWelcomeImage;

  @NonNull
  public final TextView tvWelcomeMessage;

  @NonNull
  public final TextView tvWelcomeTitle;

  private WelcomeBinding(@NonNull ConstraintLayout rootView, @NonNull Button btStart,
      @NonNull ImageView ivWelcomeImage, @NonNull TextView tvWelcomeMessage,
      @NonNull TextView tvWelcomeTitle) {
    this.rootView = rootView;
    this.btStart = btStart;
    this.ivWelcomeImage = ivWelcomeImage;
    this.tvWelcomeMessage = tvWelcomeMessage;
    this.tvWelcomeTitle = tvWelcomeTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument overload with a null parent and no attachment.
   */
  @NonNull
  public static WelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // For instance, a layout lacking only tv_welcome_title passes the first three checks and
    // breaks at the last, with id equal to R.id.tv_welcome_title.
    missingId: {
      id = R.id.bt_start;
      Button btStart = rootView.findViewById(id);
      if (btStart == null) {
        break missingId;
      }

      id = R.id.iv_welcome_image;
      ImageView ivWelcomeImage = rootView.findViewById(id);
      if (ivWelcomeImage == null) {
        break missingId;
      }

      id = R.id.tv_welcome_message;
      TextView tvWelcomeMessage = rootView.findViewById(id);
      if (tvWelcomeMessage == null) {
        break missingId;
      }

      id = R.id.tv_welcome_title;
      TextView tvWelcomeTitle = rootView.findViewById(id);
      if (tvWelcomeTitle == null) {
        break missingId;
      }

      return new WelcomeBinding((ConstraintLayout) rootView, btStart, ivWelcomeImage,
          tvWelcomeMessage, tvWelcomeTitle);
    }
    // Runs only after a break. On success the method has already returned inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
