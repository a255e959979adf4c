/*
 * View callbacks for the help screen: two online help pages, chosen by activation state, and the
 * offline case.
 */
package com.db.pbc.phototan.db.activities.help;

import com.db.pbc.phototan.db.mvp.ScreenView;

public interface HelpView extends ScreenView {
  void openHelpNotActivated();

  void showOfflineMessage();

  void openHelpActivated();
}
