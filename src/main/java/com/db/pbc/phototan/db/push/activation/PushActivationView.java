/*
 * Screen operations the push presenter calls: show the dialog, open settings, finish.
 */
package com.db.pbc.phototan.db.push.activation;

import com.db.pbc.phototan.db.mvp.ScreenView;

public interface PushActivationView extends ScreenView {

    void onActivationComplete();

    void openNotificationSettings();

    void showNotificationDialog();
}
