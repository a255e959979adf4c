/*
 * Presenter contract for the activation success screen, with one action: confirming activation.
 */
package com.db.pbc.phototan.db.activation.success;

import com.db.pbc.phototan.db.mvp.Presenter;

public interface ActivationSuccessPresenter extends Presenter
{
    void confirmActivation();
}
