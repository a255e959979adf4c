/*
 * Callbacks a caller supplies to follow one auth run: loading, success, error.
 */
package com.db.pbc.phototan.db.auth.flow;

public interface AuthFlowCallback {
    void showLoading();

    void hideLoading();

    void onAuthSuccess();

    void showError(int code);
}
