/*
 * Exposes the views of fragment_scan_permission_denied: a use-camera button, an image, a content
 * text and a corners view kept as a plain View. Callers get an instance from inflate, which
 * inflates and optionally attaches the layout, or from bind on an existing root. Both paths run
 * the same lookups, so any instance holds non-null references to all four views.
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

public final class ScanPermissionDeniedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btUseCamera;

  @NonNull
  public final ImageView ivScanPermissionDenied;

  @NonNull
  public final TextView tvScanPermissionDeniedContent;

  /**
   * Typed only as View, so callers get no widget-specific methods without casting.
   */
  @NonNull
  public final View vCameraCorners;

  /**
   * Private so that instances come only from bind, after each reference has been checked for null.
   */
  private ScanPermissionDeniedBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btUseCamera, @NonNull ImageView ivScanPermissionDenied,
      @NonNull TextView tvScanPermissionDeniedContent, @NonNull View vCameraCorners) {
    this.rootView = rootView;
    this.btUseCamera = btUseCamera;
    this.ivScanPermissionDenied = ivScanPermissionDenied;
    this.tvScanPermissionDeniedContent = tvScanPermissionDeniedContent;
    this.vCameraCorners = vCameraCorners;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanPermissionDeniedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching after inflation keeps root pointing at the layout's own root. If the inflater
   * attached instead, LayoutInflater.inflate would return the parent, and bind would run on the
   * parent.
   */
  @NonNull
  public static ScanPermissionDeniedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_scan_permission_denied, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanPermissionDeniedBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // Lookups run in the order bt_use_camera, iv_scan_permission_denied,
    // tv_scan_permission_denied_content, v_camera_corners. If both the image and the corners view
    // are missing, the exception names only the image's id.
    missingId: {
      id = R.id.bt_use_camera;
      Button btUseCamera = rootView.findViewById(id);
      if (btUseCamera == null) {
        break missingId;
      }

      id = R.id.iv_scan_permission_denied;
      ImageView ivScanPermissionDenied = rootView.findViewById(id);
      if (ivScanPermissionDenied == null) {
        break missingId;
      }

      id = R.id.tv_scan_permission_denied_content;
      TextView tvScanPermissionDeniedContent = rootView.findViewById(id);
      if (tvScanPermissionDeniedContent == null) {
        break missingId;
      }

      id = R.id.v_camera_corners;
      View vCameraCorners = rootView.findViewById(id);
      if (vCameraCorners == null) {
        break missingId;
      }

      return new ScanPermissionDeniedBinding((ConstraintLayout) rootView, btUseCamera,
          ivScanPermissionDenied, tvScanPermissionDeniedContent, vCameraCorners);
    }
    // Reached only through a break, so id here is the first id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
