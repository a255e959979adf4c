/*
 * Binds a LinearLayout footer holding four included buttons, wrapping each child view in its own
 * HomeBottomButtonBinding so callers reach the icon and label of each button. bind checks the
 * children in a fixed order: data privacy, help, imprint, settings. The first one missing stops
 * the search with a NullPointerException naming its ID.
 */
package com.db.pbc.phototan.db.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;

public final class FooterButtonsBinding implements ViewBinding {

  private final LinearLayout rootView;

  public final HomeBottomButtonBinding dataPrivacyButton;

  public final HomeBottomButtonBinding helpButton;

  public final HomeBottomButtonBinding imprintButton;

  public final HomeBottomButtonBinding settingsButton;

  private FooterButtonsBinding(LinearLayout rootView,
      HomeBottomButtonBinding dataPrivacyButton,
      HomeBottomButtonBinding helpButton,
      HomeBottomButtonBinding imprintButton,
      HomeBottomButtonBinding settingsButton) {
    this.rootView = rootView;
    this.dataPrivacyButton = dataPrivacyButton;
    this.helpButton = helpButton;
    this.imprintButton = imprintButton;
    this.settingsButton = settingsButton;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FooterButtonsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.data_privacy_button;
      View dataPrivacyButton = rootView.findViewById(id);
      if (dataPrivacyButton == null) {
        break missingId;
      }
      // The nested bind runs right after each lookup, so a child lacking iv_icon or tv_label
      // throws from inside HomeBottomButtonBinding before later siblings are even looked up.
      HomeBottomButtonBinding binding_dataPrivacyButton = HomeBottomButtonBinding.bind(dataPrivacyButton);

      id = R.id.help_button;
      View helpButton = rootView.findViewById(id);
      if (helpButton == null) {
        break missingId;
      }
      HomeBottomButtonBinding binding_helpButton = HomeBottomButtonBinding.bind(helpButton);

      id = R.id.imprint_button;
      View imprintButton = rootView.findViewById(id);
      if (imprintButton == null) {
        break missingId;
      }
      HomeBottomButtonBinding binding_imprintButton = HomeBottomButtonBinding.bind(imprintButton);

      id = R.id.settings_button;
      View settingsButton = rootView.findViewById(id);
      if (settingsButton == null) {
        break missingId;
      }
      HomeBottomButtonBinding binding_settingsButton = HomeBottomButtonBinding.bind(settingsButton);

      // The root cast comes last, so a root that is not a LinearLayout fails only here, after all
      // four children have bound.
      return new FooterButtonsBinding((LinearLayout) rootView, binding_dataPrivacyButton,
          binding_helpButton, binding_imprintButton, binding_settingsButton);
    }
    // getResourceName turns the int ID into its "package:id/entry" form, for example ending in
    // id/help_button when that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
