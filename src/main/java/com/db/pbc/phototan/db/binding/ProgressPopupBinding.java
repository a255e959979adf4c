/*
 * Inflates or wraps the progress_popup layout and exposes its success icon, loading spinner and
 * message text as typed fields. Both inflate overloads end in bind, which finds each required view
 * under the root and builds the holder through the private constructor. Every instance therefore
 * holds all three views, and a missing view stops construction with an exception naming its id.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

public final class ProgressPopupBinding implements ViewBinding {
  /**
   * Root of the popup layout. bind casts the given view to LinearLayout, so a root of another type
   * fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivSuccessIcon;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final TextView tvMessage;

  private ProgressPopupBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivSuccessIcon,
      @NonNull ProgressBar pbLoading, @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.ivSuccessIcon = ivSuccessIcon;
    this.pbLoading = pbLoading;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only to supply layout parameters, and attaching happens by hand afterwards.
   * Passing attachToParent true with a null parent throws NullPointerException at addView.
   */
  @NonNull
  public static ProgressPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.progress_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressPopupBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // Each lookup that returns null breaks out of this block with id still set to that view's id.
    // Only the first missing view in this fixed order is reported.
    missingId: {
      id = R.id.iv_success_icon;
      ImageView ivSuccessIcon = rootView.findViewById(id);
      if (ivSuccessIcon == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = rootView.findViewById(id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = rootView.findViewById(id);
      if (tvMessage == null) {
        break missingId;
      }

      return new ProgressPopupBinding((LinearLayout) rootView, ivSuccessIcon, pbLoading, tvMessage);
    }
    // Turns the numeric id into its full resource name in package:type/entry form. For example, a
    // missing message view gives a name ending in id/tv_message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
