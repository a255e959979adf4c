/*
 * Calls the token presenter makes on its screen: toggling the overlay during deletion, showing or
 * removing list entries, and reporting error and navigation outcomes.
 */
package com.db.pbc.phototan.db.tokenlist;

import com.db.pbc.phototan.db.mvp.ScreenView;
import com.db.pbc.phototan.db.device.ActivationToken;

import java.util.List;

public interface TokenView extends ScreenView {
    void hideDeleting();

    void showTokens(List<ActivationToken> tokens);

    void showNoTokens();

    void showError(Throwable throwable);

    void showConnectionError();

    void removeToken(int position);

    void showSessionExpired();

    void showDeleting();

    void showDeleteFailed();
}
