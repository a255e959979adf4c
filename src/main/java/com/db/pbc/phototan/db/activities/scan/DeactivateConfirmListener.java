/*
 * Single callback run when the user confirms deactivation in the scan dialog.
 */
package com.db.pbc.phototan.db.activities.scan;

public interface DeactivateConfirmListener {
  void onConfirm();
}
