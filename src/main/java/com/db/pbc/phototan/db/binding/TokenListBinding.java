/*
 * Gives typed access to the fragment_token_list layout: a Header, a ListView, and a nested
 * ConstraintLayout and ProgressBar both named for deleting. Either inflate path ends in bind,
 * which resolves the four ids in a fixed order and returns a holder only when all are found. Any
 * missing id aborts with a NullPointerException whose message carries that id's resource name.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.views.Header;

public final class TokenListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A second ConstraintLayout inside the root, distinct from rootView. Both share the type, so
   * only the id tells them apart.
   */
  @NonNull
  public final ConstraintLayout clActivationsDeleting;

  @NonNull
  public final Header headerActivations;

  @NonNull
  public final ListView lvActivationsList;

  @NonNull
  public final ProgressBar pbDeletingProgress;

  private TokenListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clActivationsDeleting, @NonNull Header headerActivations,
      @NonNull ListView lvActivationsList, @NonNull ProgressBar pbDeletingProgress) {
    this.rootView = rootView;
    this.clActivationsDeleting = clActivationsDeleting;
    this.headerActivations = headerActivations;
    this.lvActivationsList = lvActivationsList;
    this.pbDeletingProgress = pbDeletingProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no container; the result is detached and takes no layout parameters from a
   * parent.
   */
  @NonNull
  public static TokenListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * addView is called only when attachToParent is true, which then requires a non-null parent.
   */
  @NonNull
  public static TokenListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_token_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TokenListBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // For example, if lv_activations_list is absent but the two earlier ids exist, id equals
    // R.id.lv_activations_list at the break. pb_deleting_progress is then never looked up.
    missingId: {
      id = R.id.cl_activations_deleting;
      ConstraintLayout clActivationsDeleting = rootView.findViewById(id);
      if (clActivationsDeleting == null) {
        break missingId;
      }

      id = R.id.header_activations;
      Header headerActivations = rootView.findViewById(id);
      if (headerActivations == null) {
        break missingId;
      }

      id = R.id.lv_activations_list;
      ListView lvActivationsList = rootView.findViewById(id);
      if (lvActivationsList == null) {
        break missingId;
      }

      id = R.id.pb_deleting_progress;
      ProgressBar pbDeletingProgress = rootView.findViewById(id);
      if (pbDeletingProgress == null) {
        break missingId;
      }

      // All four lookups succeeded, so every argument here is non-null. The cast requires the
      // layout root to be a ConstraintLayout.
      return new TokenListBinding((ConstraintLayout) rootView, clActivationsDeleting,
          headerActivations, lvActivationsList, pbDeletingProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
