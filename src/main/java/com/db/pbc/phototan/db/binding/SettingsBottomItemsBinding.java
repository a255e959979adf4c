/*
 * Wraps an already inflated LinearLayout holding four DeviceInfoItem views for app version,
 * language, model and OS version. It has no inflate methods, so an instance comes only from bind
 * on an existing view, as SettingsBinding.bind does for its included bottom items. bind looks up
 * the four ids in order and throws a NullPointerException naming the first missing one.
 */
package com.db.pbc.phototan.db.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.views.settings.DeviceInfoItem;

public final class SettingsBottomItemsBinding implements ViewBinding {
  /**
   * When built from SettingsBinding.bind, this is the view found there under
   * inc_settings_bottom_items, cast here to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DeviceInfoItem deviceInfoAppVersion;

  @NonNull
  public final DeviceInfoItem deviceInfoLanguage;

  @NonNull
  public final DeviceInfoItem deviceInfoModel;

  @NonNull
  public final DeviceInfoItem deviceInfoOsVersion;

  private SettingsBottomItemsBinding(@NonNull LinearLayout rootView,
      @NonNull DeviceInfoItem deviceInfoAppVersion, @NonNull DeviceInfoItem deviceInfoLanguage,
      @NonNull DeviceInfoItem deviceInfoModel, @NonNull DeviceInfoItem deviceInfoOsVersion) {
    this.rootView = rootView;
    this.deviceInfoAppVersion = deviceInfoAppVersion;
    this.deviceInfoLanguage = deviceInfoLanguage;
    this.deviceInfoModel = deviceInfoModel;
    this.deviceInfoOsVersion = deviceInfoOsVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * findViewById searches the given view and its descendants. The four items must therefore sit
   * inside the passed root, not elsewhere in the enclosing screen.
   */
  @NonNull
  public static SettingsBottomItemsBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.device_info_app_version;
      DeviceInfoItem deviceInfoAppVersion = rootView.findViewById(id);
      if (deviceInfoAppVersion == null) {
        break missingId;
      }

      id = R.id.device_info_language;
      DeviceInfoItem deviceInfoLanguage = rootView.findViewById(id);
      if (deviceInfoLanguage == null) {
        break missingId;
      }

      id = R.id.device_info_model;
      DeviceInfoItem deviceInfoModel = rootView.findViewById(id);
      if (deviceInfoModel == null) {
        break missingId;
      }

      id = R.id.device_info_os_version;
      DeviceInfoItem deviceInfoOsVersion = rootView.findViewById(id);
      if (deviceInfoOsVersion == null) {
        break missingId;
      }

      // Reached only when all four items were found. A root that is not a LinearLayout fails the
      // cast with ClassCastException.
      return new SettingsBottomItemsBinding((LinearLayout) rootView, deviceInfoAppVersion,
          deviceInfoLanguage, deviceInfoModel, deviceInfoOsVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
