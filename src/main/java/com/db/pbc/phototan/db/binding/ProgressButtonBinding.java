/*
 * Binds a progress bar and its text added straight into a caller's container, so the binding's
 * root is that container rather than a view of its own.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

public final class ProgressButtonBinding implements ViewBinding {

  private final View rootView;

  public final ProgressBar progress;

  public final TextView tvProgress;

  private ProgressButtonBinding(View rootView, ProgressBar progress,
      TextView tvProgress) {
    this.rootView = rootView;
    this.progress = progress;
    this.tvProgress = tvProgress;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static ProgressButtonBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent and no attach flag, inflate attaches the layout's content to parent,
    // so the lookups below run on parent.
    inflater.inflate(R.layout.view_progress_button, parent);
    return bind(parent);
  }

  public static ProgressButtonBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.progress;
      ProgressBar progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = rootView.findViewById(id);
      if (tvProgress == null) {
        break missingId;
      }

      // rootView is kept uncast because it is whatever container the caller passed in.
      return new ProgressButtonBinding(rootView, progress, tvProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
