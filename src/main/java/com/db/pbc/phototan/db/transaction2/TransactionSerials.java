/*
 * Request body wrapping a list of serial strings, stored as passed.
 */
package com.db.pbc.phototan.db.transaction2;

import java.util.List;

public class TransactionSerials {

    public TransactionSerials(List<String> serials) {
        this.serials = serials;
    }

    private List<String> serials;

}
