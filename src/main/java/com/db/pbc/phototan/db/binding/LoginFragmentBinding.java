/*
 * Binds the login screen: branch, account, subaccount and online-PIN inputs with their
 * TextInputLayout wrappers, two images, title and message texts, a login button and an included
 * header. inflate creates the fragment_login layout and hands it to bind. bind finds every view by
 * ID in a fixed order and builds the binding only when all fourteen are present; the first absent
 * view aborts with a NullPointerException naming its ID.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class LoginFragmentBinding implements ViewBinding {

  private final ConstraintLayout rootView;

  public final Button btLogin;

  public final TextInputEditText etAccount;

  public final TextInputEditText etBranch;

  public final TextInputEditText etOnlinePin;

  public final TextInputEditText etSubaccount;

  /**
   * The header is an included layout, so it is held as its own binding rather than as a raw View.
   */
  public final ActivationHeaderBinding headerLogin;

  public final ImageView ivLocker;

  public final ImageView ivPerson;

  public final TextInputLayout tilAccount;

  public final TextInputLayout tilBranch;

  public final TextInputLayout tilOnlinePin;

  public final TextInputLayout tilSubaccount;

  public final TextView tvMessage;

  public final TextView tvTitle;

  private LoginFragmentBinding(ConstraintLayout rootView, Button btLogin,
      TextInputEditText etAccount, TextInputEditText etBranch,
      TextInputEditText etOnlinePin, TextInputEditText etSubaccount,
      ActivationHeaderBinding headerLogin, ImageView ivLocker,
      ImageView ivPerson, TextInputLayout tilAccount,
      TextInputLayout tilBranch, TextInputLayout tilOnlinePin,
      TextInputLayout tilSubaccount, TextView tvMessage, TextView tvTitle) {
    this.rootView = rootView;
    this.btLogin = btLogin;
    this.etAccount = etAccount;
    this.etBranch = etBranch;
    this.etOnlinePin = etOnlinePin;
    this.etSubaccount = etSubaccount;
    this.headerLogin = headerLogin;
    this.ivLocker = ivLocker;
    this.ivPerson = ivPerson;
    this.tilAccount = tilAccount;
    this.tilBranch = tilBranch;
    this.tilOnlinePin = tilOnlinePin;
    this.tilSubaccount = tilSubaccount;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: the view is built detached, without layout params taken from
   * a container.
   */
  public static LoginFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LoginFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater give the root the parent's
    // layout params without adding it; adding happens separately below.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null, otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public static LoginFragmentBinding bind(View rootView) {
    // If the layout lacks tv_message, the search passes bt_login through til_subaccount, breaks
    // with id set to R.id.tv_message, and tv_title is never checked.
    int id;
    missingId: {
      id = R.id.bt_login;
      Button btLogin = rootView.findViewById(id);
      if (btLogin == null) {
        break missingId;
      }

      id = R.id.et_account;
      TextInputEditText etAccount = rootView.findViewById(id);
      if (etAccount == null) {
        break missingId;
      }

      id = R.id.et_branch;
      TextInputEditText etBranch = rootView.findViewById(id);
      if (etBranch == null) {
        break missingId;
      }

      id = R.id.et_online_pin;
      TextInputEditText etOnlinePin = rootView.findViewById(id);
      if (etOnlinePin == null) {
        break missingId;
      }

      id = R.id.et_subaccount;
      TextInputEditText etSubaccount = rootView.findViewById(id);
      if (etSubaccount == null) {
        break missingId;
      }

      id = R.id.header_login;
      View headerLogin = rootView.findViewById(id);
      if (headerLogin == null) {
        break missingId;
      }
      // Binding the header right away means any failure inside ActivationHeaderBinding.bind
      // surfaces here, before iv_locker and later IDs are checked.
      ActivationHeaderBinding binding_headerLogin = ActivationHeaderBinding.bind(headerLogin);

      id = R.id.iv_locker;
      ImageView ivLocker = rootView.findViewById(id);
      if (ivLocker == null) {
        break missingId;
      }

      id = R.id.iv_person;
      ImageView ivPerson = rootView.findViewById(id);
      if (ivPerson == null) {
        break missingId;
      }

      id = R.id.til_account;
      TextInputLayout tilAccount = rootView.findViewById(id);
      if (tilAccount == null) {
        break missingId;
      }

      id = R.id.til_branch;
      TextInputLayout tilBranch = rootView.findViewById(id);
      if (tilBranch == null) {
        break missingId;
      }

      id = R.id.til_online_pin;
      TextInputLayout tilOnlinePin = rootView.findViewById(id);
      if (tilOnlinePin == null) {
        break missingId;
      }

      id = R.id.til_subaccount;
      TextInputLayout tilSubaccount = rootView.findViewById(id);
      if (tilSubaccount == null) {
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

      // The root cast runs only after every lookup has succeeded, so a root other than a
      // ConstraintLayout throws ClassCastException here.
      return new LoginFragmentBinding((ConstraintLayout) rootView, btLogin, etAccount, etBranch,
          etOnlinePin, etSubaccount, binding_headerLogin, ivLocker, ivPerson, tilAccount, tilBranch,
          tilOnlinePin, tilSubaccount, tvMessage, tvTitle);
    }
    // getResourceName maps the int back to a readable "package:id/entry" name for the message; it
    // throws Resources.NotFoundException itself if the resources do not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
