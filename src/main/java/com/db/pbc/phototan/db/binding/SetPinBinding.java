/*
 * Provides typed access to the fragment_set_pin layout: a set-PIN button, two TextInputLayout
 * fields with their TextInputEditText views, title and message texts, and the included header as
 * an ActivationHeaderBinding. inflate delegates to bind, which resolves all eight entries in
 * declaration order. It fails on the first absent id with a NullPointerException carrying that
 * id's name. The constructor is private and reached only after every check, so each field of a
 * returned instance is set.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class SetPinBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btSetPin;

  /**
   * The edit texts and their TextInputLayout wrappers are bound as separate fields, each found by
   * its own id.
   */
  @NonNull
  public final TextInputEditText etEnterPin;

  @NonNull
  public final TextInputEditText etRepeatPin;

  @NonNull
  public final ActivationHeaderBinding headerSetPin;

  @NonNull
  public final TextInputLayout tilEnterPin;

  @NonNull
  public final TextInputLayout tilRepeatPin;

  /**
   * Shares the id name tv_message with the progress popup layout. bind searches only under this
   * root, so the other layout's view is never matched.
   */
  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTitle;

  private SetPinBinding(@NonNull ConstraintLayout rootView, @NonNull Button btSetPin,
      @NonNull TextInputEditText etEnterPin, @NonNull TextInputEditText etRepeatPin,
      @NonNull ActivationHeaderBinding headerSetPin, @NonNull TextInputLayout tilEnterPin,
      @NonNull TextInputLayout tilRepeatPin, @NonNull TextView tvMessage,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btSetPin = btSetPin;
    this.etEnterPin = etEnterPin;
    this.etRepeatPin = etRepeatPin;
    this.headerSetPin = headerSetPin;
    this.tilEnterPin = tilEnterPin;
    this.tilRepeatPin = tilRepeatPin;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent with attachToParent false is the path the one-argument inflate takes. Passing
   * true with a null parent throws NullPointerException at addView.
   */
  @NonNull
  public static SetPinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_set_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetPinBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // With eight lookups, the id reported is the earliest missing one in this order. For example,
    // if til_enter_pin and tv_title are both absent, id holds R.id.til_enter_pin when the break
    // happens.
    missingId: {
      id = R.id.bt_set_pin;
      Button btSetPin = rootView.findViewById(id);
      if (btSetPin == null) {
        break missingId;
      }

      id = R.id.et_enter_pin;
      TextInputEditText etEnterPin = rootView.findViewById(id);
      if (etEnterPin == null) {
        break missingId;
      }

      id = R.id.et_repeat_pin;
      TextInputEditText etRepeatPin = rootView.findViewById(id);
      if (etRepeatPin == null) {
        break missingId;
      }

      id = R.id.header_set_pin;
      View headerSetPin = rootView.findViewById(id);
      if (headerSetPin == null) {
        break missingId;
      }
      // The header binding is created mid-sequence. It is built even if a later lookup such as
      // til_enter_pin then fails and the whole binding is discarded.
      ActivationHeaderBinding binding_headerSetPin = ActivationHeaderBinding.bind(headerSetPin);

      id = R.id.til_enter_pin;
      TextInputLayout tilEnterPin = rootView.findViewById(id);
      if (tilEnterPin == null) {
        break missingId;
      }

      id = R.id.til_repeat_pin;
      TextInputLayout tilRepeatPin = rootView.findViewById(id);
      if (tilRepeatPin == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = rootView.findViewById(id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      return new SetPinBinding((ConstraintLayout) rootView, btSetPin, etEnterPin, etRepeatPin,
          binding_headerSetPin, tilEnterPin, tilRepeatPin, tvMessage, tvTitle);
    }
    // Converts the int id held at the break into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
