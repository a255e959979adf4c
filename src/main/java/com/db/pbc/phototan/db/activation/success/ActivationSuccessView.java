/*
 * View contract that the activation success presenter uses to report that activation succeeded.
 */
package com.db.pbc.phototan.db.activation.success;

import com.db.pbc.phototan.db.mvp.ScreenView;

public interface ActivationSuccessView extends ScreenView
{
    void showActivationSuccess();
}
