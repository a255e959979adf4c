/*
 * Callbacks the data privacy presenter uses to choose between the online page and the offline
 * display.
 */
package com.db.pbc.phototan.db.activities.dataprivacy;

import com.db.pbc.phototan.db.mvp.ScreenView;

public interface DataPrivacyView extends ScreenView {
  void openDataPrivacyPage();

  void showOfflineMessage();
}
