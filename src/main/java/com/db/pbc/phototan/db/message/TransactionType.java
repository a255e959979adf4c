/*
 * Lists the known transaction kinds, each linked to the string resource for its display name.
 * fromName resolves a type key to a constant and never returns null.
 */
package com.db.pbc.phototan.db.message;

import com.db.pbc.phototan.db.R;

public enum TransactionType {
    WEB_LOGIN(R.string.transaction_type_login),
    MOBILE_LOGIN(R.string.transaction_type_login),
    WEB_PAYMENT_TRANSACTION(R.string.transaction_type_transaction),
    WEB_NON_PAYMENT_TRANSACTION(R.string.transaction_type_other),
    MOBILE_PAYMENT_TRANSACTION(R.string.transaction_type_transaction),
    MOBILE_NON_PAYMENT_TRANSACTION(R.string.transaction_type_other),
    /**
     * This is the fallback constant that fromName returns for any key it does not recognise.
     */
    UNKNOWN(R.string.transaction_type_other);

    private int nameResId;

    TransactionType(int nameResId) {
        this.nameResId = nameResId;
    }

    private static final String MOBILE_TYPE_TRANSACTION = "MOBILE_";

    /**
     * Matching compares against the exact, case-sensitive constant name. "WEB_LOGIN" gives
     * WEB_LOGIN, while "web_login" or null gives UNKNOWN.
     */
    public static TransactionType fromName(String name) {
        for (TransactionType type : TransactionType.values()) {
            if (type.toString().equals(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
