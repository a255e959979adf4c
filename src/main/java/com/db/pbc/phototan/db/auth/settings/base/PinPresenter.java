/*
 * Callbacks a PIN screen sends its presenter: entry, forgot and reset steps, and retries.
 */
package com.db.pbc.phototan.db.auth.settings.base;

import com.db.pbc.phototan.db.mvp.Presenter;

public interface PinPresenter extends Presenter {
    void onPinEntered(String pin);
    void onForgotPinConfirmed();
    void onResetPin();
    void onResetPinConfirmed();
    void onPinConfirmRetry();
    void onCheckPinRetry();
}
