/*
 * Read-only record of one transaction approval, with getters for its texts, time, id, type and
 * popup flag.
 */
package com.db.pbc.phototan.db.transaction2;

import java.util.Date;

/**
 * No constructor or setters: fields keep Java defaults (null, false, 0) unless filled by
 * reflection, as a JSON mapper does.
 */
public class TransactionApproval {
    private String approvalText;
    private String name;
    private boolean popup;
    private String secureChannelMessage;
    private Date time;
    private int transactionId;
    private String type;

    public String getApprovalText() {
        return approvalText;
    }

    public String getName() {
        return name;
    }

    public String getSecureChannelMessage() {
        return secureChannelMessage;
    }

    public Date getTime() {
        return time;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public String getType() {
        return type;
    }

    public boolean isPopup() {
        return popup;
    }
}
