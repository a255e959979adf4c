/*
 * Actions the scan screen forwards: a scanned code, activation resets and the start of activation.
 */
package com.db.pbc.phototan.db.activities.scan;

import com.db.pbc.phototan.db.mvp.Presenter;

public interface ScanPresenter extends Presenter {
  void onCodeScanned(final String code);
  void resetAndResume();
  void resetActivation();
  void startActivation();
}
