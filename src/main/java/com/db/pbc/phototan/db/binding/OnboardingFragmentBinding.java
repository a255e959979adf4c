/*
 * Binds an onboarding page of one image, a title and a message under a ConstraintLayout, created
 * by inflating fragment_onboarding or bound to an existing view. bind checks iv_image, tv_message
 * and tv_title in that order.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

public final class OnboardingFragmentBinding implements ViewBinding {

  private final ConstraintLayout rootView;

  public final ImageView ivImage;

  public final TextView tvMessage;

  public final TextView tvTitle;

  private OnboardingFragmentBinding(ConstraintLayout rootView, ImageView ivImage,
      TextView tvMessage, TextView tvTitle) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Builds the page detached from any container; the caller adds getRoot() where needed.
   */
  public static OnboardingFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OnboardingFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so inflate returns the page root itself, not parent; bind needs
    // that root, and attaching is done by addView instead.
    View root = inflater.inflate(R.layout.fragment_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OnboardingFragmentBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.iv_image;
      ImageView ivImage = rootView.findViewById(id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = rootView.findViewById(id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      return new OnboardingFragmentBinding((ConstraintLayout) rootView, ivImage, tvMessage,
          tvTitle);
    }
    // Reached only through a break, when id holds the first missing view's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
