/*
 * Inflates or binds the fragment_scan layout and holds its camera fragment container, scan title
 * and scan message. The included header is held as a nested ActivationHeaderBinding. inflate
 * delegates to bind, which looks views up in a fixed order and builds the header binding before
 * finishing the remaining lookups. The first absent id ends binding with a NullPointerException
 * carrying its resource name.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

public final class ScanBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView cameraFragmentContainer;

  /**
   * Not a view but the binding of the included header, built from the view found under
   * R.id.header_scan.
   */
  @NonNull
  public final ActivationHeaderBinding headerScan;

  @NonNull
  public final TextView tvScanMessage;

  @NonNull
  public final TextView tvScanTitle;

  private ScanBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView cameraFragmentContainer,
      @NonNull ActivationHeaderBinding headerScan, @NonNull TextView tvScanMessage,
      @NonNull TextView tvScanTitle) {
    this.rootView = rootView;
    this.cameraFragmentContainer = cameraFragmentContainer;
    this.headerScan = headerScan;
    this.tvScanMessage = tvScanMessage;
    this.tvScanTitle = tvScanTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a container, so the root stays detached and gets no layout parameters from a
   * parent.
   */
  @NonNull
  public static ScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is passed as false here and honored by the addView below. bind therefore
    // always sees a fully inflated tree, whether or not it is attached.
    View root = inflater.inflate(R.layout.fragment_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.camera_fragment_container;
      FragmentContainerView cameraFragmentContainer = rootView.findViewById(id);
      if (cameraFragmentContainer == null) {
        break missingId;
      }

      id = R.id.header_scan;
      // Found as a plain View because it serves only as the root handed to
      // ActivationHeaderBinding.bind.
      View headerScan = rootView.findViewById(id);
      if (headerScan == null) {
        break missingId;
      }
      // Runs before tv_scan_message and tv_scan_title are checked. Any exception thrown while
      // binding the header surfaces ahead of a later missing id.
      ActivationHeaderBinding binding_headerScan = ActivationHeaderBinding.bind(headerScan);

      id = R.id.tv_scan_message;
      TextView tvScanMessage = rootView.findViewById(id);
      if (tvScanMessage == null) {
        break missingId;
      }

      id = R.id.tv_scan_title;
      TextView tvScanTitle = rootView.findViewById(id);
      if (tvScanTitle == null) {
        break missingId;
      }

      // Reached only after all four lookups succeeded. The root must be a ConstraintLayout or the
      // cast throws ClassCastException.
      return new ScanBinding((ConstraintLayout) rootView, cameraFragmentContainer,
          binding_headerScan, tvScanMessage, tvScanTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
