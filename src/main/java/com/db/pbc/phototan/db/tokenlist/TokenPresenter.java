/*
 * Presenter contract for the token list, adding deletion of a single token by its list position.
 */
package com.db.pbc.phototan.db.tokenlist;

import com.db.pbc.phototan.db.mvp.Presenter;
import com.db.pbc.phototan.db.device.ActivationToken;

public interface TokenPresenter extends Presenter {
    void deleteToken(int position, ActivationToken token);
}
