/*
 * Binds fragment_settings, holding its Header, two SettingsButton entries and two included
 * layouts, each wrapped in its own binding. bind checks ids in this order: header, notifications
 * include, bottom-items include, activations button, security button. Each include's view is
 * passed straight to its binding's bind before the next lookup. SettingsBottomItemsBinding has no
 * inflate method, so it is built by bind from an existing view, as happens here.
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

public final class SettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Header headerSettings;

  /**
   * Nested binding for the included notifications layout; its views are reached through this field
   * rather than directly.
   */
  @NonNull
  public final SettingsNotificationsBinding incNotificationsSwitch;

  /**
   * Nested binding of the bottom-items include, exposing the four device-info items that
   * SettingsBottomItemsBinding.bind finds.
   */
  @NonNull
  public final SettingsBottomItemsBinding incSettingsBottomItems;

  @NonNull
  public final SettingsButton sbActivations;

  @NonNull
  public final SettingsButton sbSecuritySettings;

  private SettingsBinding(@NonNull ConstraintLayout rootView, @NonNull Header headerSettings,
      @NonNull SettingsNotificationsBinding incNotificationsSwitch,
      @NonNull SettingsBottomItemsBinding incSettingsBottomItems,
      @NonNull SettingsButton sbActivations, @NonNull SettingsButton sbSecuritySettings) {
    this.rootView = rootView;
    this.headerSettings = headerSettings;
    this.incNotificationsSwitch = incNotificationsSwitch;
    this.incSettingsBottomItems = incSettingsBottomItems;
    this.sbActivations = sbActivations;
    this.sbSecuritySettings = sbSecuritySettings;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates first and attaches second, so bind runs on the same root whether or not it was added
   * to parent.
   */
  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // Each failed lookup leaves this block with id naming the missing view. The two include
    // lookups fail here only if the include's own root id is absent.
    missingId: {
      id = R.id.header_settings;
      Header headerSettings = rootView.findViewById(id);
      if (headerSettings == null) {
        break missingId;
      }

      id = R.id.inc_notifications_switch;
      View incNotificationsSwitch = rootView.findViewById(id);
      if (incNotificationsSwitch == null) {
        break missingId;
      }
      SettingsNotificationsBinding binding_incNotificationsSwitch = SettingsNotificationsBinding.bind(incNotificationsSwitch);

      id = R.id.inc_settings_bottom_items;
      View incSettingsBottomItems = rootView.findViewById(id);
      if (incSettingsBottomItems == null) {
        break missingId;
      }
      // If a device-info item is missing inside the include, SettingsBottomItemsBinding.bind
      // throws its own NullPointerException here. That happens before the two SettingsButton
      // lookups run.
      SettingsBottomItemsBinding binding_incSettingsBottomItems = SettingsBottomItemsBinding.bind(incSettingsBottomItems);

      id = R.id.sb_activations;
      SettingsButton sbActivations = rootView.findViewById(id);
      if (sbActivations == null) {
        break missingId;
      }

      id = R.id.sb_security_settings;
      SettingsButton sbSecuritySettings = rootView.findViewById(id);
      if (sbSecuritySettings == null) {
        break missingId;
      }

      // Both nested bindings already exist at this point and are passed in declaration order.
      return new SettingsBinding((ConstraintLayout) rootView, headerSettings,
          binding_incNotificationsSwitch, binding_incSettingsBottomItems, sbActivations,
          sbSecuritySettings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
