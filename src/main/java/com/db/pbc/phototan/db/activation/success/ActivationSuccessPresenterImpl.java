/*
 * Presenter that answers confirmActivation only by telling its view to show success; it keeps no
 * state of its own and does no checks.
 */
package com.db.pbc.phototan.db.activation.success;

import com.db.pbc.phototan.db.mvp.BasePresenter;

public class ActivationSuccessPresenterImpl extends BasePresenter<ActivationSuccessView> implements ActivationSuccessPresenter
{
    public ActivationSuccessPresenterImpl(final ActivationSuccessView view)
    {
        super(view);
    }

    @Override
    public void confirmActivation()
    {
        view.showActivationSuccess();
    }
}
