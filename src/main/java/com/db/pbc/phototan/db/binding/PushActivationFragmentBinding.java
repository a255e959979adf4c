/*
 * Binds the push-activation screen: an allow button, an included header held as its own binding,
 * an image, and title and message texts under a ConstraintLayout. The view comes from inflating
 * fragment_push_activation or from an existing root. bind finds the five views in a fixed order
 * and throws a NullPointerException that names the first absent ID.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

public final class PushActivationFragmentBinding implements ViewBinding {

  private final ConstraintLayout rootView;

  public final Button btPushActivationAllow;

  public final ActivationHeaderBinding headerPushActivation;

  public final ImageView ivPushActivationImage;

  public final TextView tvPushActivationMessage;

  public final TextView tvPushActivationTitle;

  private PushActivationFragmentBinding(ConstraintLayout rootView,
      Button btPushActivationAllow,
      ActivationHeaderBinding headerPushActivation,
      ImageView ivPushActivationImage, TextView tvPushActivationMessage,
      TextView tvPushActivationTitle) {
    this.rootView = rootView;
    this.btPushActivationAllow = btPushActivationAllow;
    this.headerPushActivation = headerPushActivation;
    this.ivPushActivationImage = ivPushActivationImage;
    this.tvPushActivationMessage = tvPushActivationMessage;
    this.tvPushActivationTitle = tvPushActivationTitle;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Detached form: passes a null parent, so the root gets no container layout params and must be
   * added by the caller.
   */
  public static PushActivationFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PushActivationFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps root pointing at the screen's own layout; with attachToRoot true,
    // inflate would return parent and bind would receive parent instead.
    View root = inflater.inflate(R.layout.fragment_push_activation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PushActivationFragmentBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.bt_push_activation_allow;
      Button btPushActivationAllow = rootView.findViewById(id);
      if (btPushActivationAllow == null) {
        break missingId;
      }

      id = R.id.header_push_activation;
      View headerPushActivation = rootView.findViewById(id);
      if (headerPushActivation == null) {
        break missingId;
      }
      // The header's binding is built before the image and texts are searched, so a failure inside
      // ActivationHeaderBinding.bind is reported ahead of any later missing ID.
      ActivationHeaderBinding binding_headerPushActivation = ActivationHeaderBinding.bind(headerPushActivation);

      id = R.id.iv_push_activation_image;
      ImageView ivPushActivationImage = rootView.findViewById(id);
      if (ivPushActivationImage == null) {
        break missingId;
      }

      id = R.id.tv_push_activation_message;
      TextView tvPushActivationMessage = rootView.findViewById(id);
      if (tvPushActivationMessage == null) {
        break missingId;
      }

      id = R.id.tv_push_activation_title;
      TextView tvPushActivationTitle = rootView.findViewById(id);
      if (tvPushActivationTitle == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout passes every lookup and fails only at this cast.
      return new PushActivationFragmentBinding((ConstraintLayout) rootView,
          btPushActivationAllow, binding_headerPushActivation, ivPushActivationImage,
          tvPushActivationMessage, tvPushActivationTitle);
    }
    // For example, a missing tv_push_activation_title yields a message ending in
    // id/tv_push_activation_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
