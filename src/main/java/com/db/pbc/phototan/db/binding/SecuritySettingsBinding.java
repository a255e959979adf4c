/*
 * Binds the fragment_security_settings layout to fields for its Header, a change-PIN
 * SettingsButton and the included fingerprint-switch layout. The included layout is wrapped in its
 * own SettingsFingerprintBinding. Inflation goes through bind, which checks the header, then the
 * include, then the button, and builds the holder only if all three exist. A missing one raises a
 * NullPointerException naming its id.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.views.Header;
import com.db.pbc.phototan.db.views.settings.SettingsButton;

public final class SecuritySettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Uses the same id name, header_settings, as the header in SettingsBinding. The lookup is scoped
   * to this root, so the two layouts do not interfere.
   */
  @NonNull
  public final Header headerSettings;

  /**
   * Wraps the included layout rather than holding a view, so the include's child views are reached
   * through this nested binding.
   */
  @NonNull
  public final SettingsFingerprintBinding incFingerprintSwitch;

  @NonNull
  public final SettingsButton sbChangePin;

  private SecuritySettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Header headerSettings, @NonNull SettingsFingerprintBinding incFingerprintSwitch,
      @NonNull SettingsButton sbChangePin) {
    this.rootView = rootView;
    this.headerSettings = headerSettings;
    this.incFingerprintSwitch = incFingerprintSwitch;
    this.sbChangePin = sbChangePin;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SecuritySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given, it is passed to the inflater so the root's layout parameters are
   * resolved against it.
   */
  @NonNull
  public static SecuritySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_security_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SecuritySettingsBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.header_settings;
      Header headerSettings = rootView.findViewById(id);
      if (headerSettings == null) {
        break missingId;
      }

      // Found as a plain View and handed to SettingsFingerprintBinding.bind. That call receives
      // the include's root, not this layout's root.
      id = R.id.inc_fingerprint_switch;
      View incFingerprintSwitch = rootView.findViewById(id);
      if (incFingerprintSwitch == null) {
        break missingId;
      }
      SettingsFingerprintBinding binding_incFingerprintSwitch = SettingsFingerprintBinding.bind(incFingerprintSwitch);

      id = R.id.sb_change_pin;
      SettingsButton sbChangePin = rootView.findViewById(id);
      if (sbChangePin == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout. A different root type fails here
      // with ClassCastException.
      return new SecuritySettingsBinding((ConstraintLayout) rootView, headerSettings,
          binding_incFingerprintSwitch, sbChangePin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
