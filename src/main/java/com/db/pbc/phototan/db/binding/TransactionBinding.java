/*
 * Binds fragment_transaction, whose root is a ScrollView, to fields for a Header, top and bottom
 * texts, two TableLayouts and a ViewStub footer. inflate and bind share one path: inflate the
 * layout, optionally attach it, then look up six ids in order and construct the holder. Because
 * the footer is held as a ViewStub, the binding reflects the tree as it stands before the stub is
 * inflated.
 */
package com.db.pbc.phototan.db.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.views.Header;

public final class TransactionBinding implements ViewBinding {
  /**
   * The root is a ScrollView, so bind casts to that type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView transactionBottomText;

  @NonNull
  public final TableLayout transactionDataTable;

  /**
   * Holds the stub, not the view it inflates to. Once inflated, a ViewStub replaces itself in its
   * parent, so this field then refers to a detached view. The inflated content is the value that
   * ViewStub.inflate returns.
   */
  @NonNull
  public final ViewStub transactionFooter;

  @NonNull
  public final Header transactionHeader;

  @NonNull
  public final TableLayout transactionSignatureTable;

  @NonNull
  public final TextView transactionTopText;

  private TransactionBinding(@NonNull ScrollView rootView,
      @NonNull TextView transactionBottomText, @NonNull TableLayout transactionDataTable,
      @NonNull ViewStub transactionFooter, @NonNull Header transactionHeader,
      @NonNull TableLayout transactionSignatureTable, @NonNull TextView transactionTopText) {
    this.rootView = rootView;
    this.transactionBottomText = transactionBottomText;
    this.transactionDataTable = transactionDataTable;
    this.transactionFooter = transactionFooter;
    this.transactionHeader = transactionHeader;
    this.transactionSignatureTable = transactionSignatureTable;
    this.transactionTopText = transactionTopText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TransactionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attachment is done by addView after inflation, so the stub is still uninflated when bind runs
   * here.
   */
  @NonNull
  public static TransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_transaction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransactionBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.transaction_bottom_text;
      TextView transactionBottomText = rootView.findViewById(id);
      if (transactionBottomText == null) {
        break missingId;
      }

      id = R.id.transaction_data_table;
      TableLayout transactionDataTable = rootView.findViewById(id);
      if (transactionDataTable == null) {
        break missingId;
      }

      // Finding the stub by id works only while it has not been inflated. On a root whose footer
      // was already inflated, this lookup fails unless the inflated view carries this id.
      id = R.id.transaction_footer;
      ViewStub transactionFooter = rootView.findViewById(id);
      if (transactionFooter == null) {
        break missingId;
      }

      id = R.id.transaction_header;
      Header transactionHeader = rootView.findViewById(id);
      if (transactionHeader == null) {
        break missingId;
      }

      id = R.id.transaction_signature_table;
      TableLayout transactionSignatureTable = rootView.findViewById(id);
      if (transactionSignatureTable == null) {
        break missingId;
      }

      id = R.id.transaction_top_text;
      TextView transactionTopText = rootView.findViewById(id);
      if (transactionTopText == null) {
        break missingId;
      }

      // All six references are non-null here. The cast requires the layout root to be a
      // ScrollView.
      return new TransactionBinding((ScrollView) rootView, transactionBottomText,
          transactionDataTable, transactionFooter, transactionHeader, transactionSignatureTable,
          transactionTopText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
