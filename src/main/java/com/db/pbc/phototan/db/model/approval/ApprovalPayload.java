/*
 * Holds a decoded approval: the ordered label/value pairs and the signature given to the
 * constructor, plus an approval text that stays null until setApprovalText is called. It
 * implements Serializable, so the types it holds must be serializable too, which TextElementPair
 * and TextElement are.
 */
package com.db.pbc.phototan.db.model.approval;

import java.io.Serializable;
import java.util.List;

public class ApprovalPayload implements Serializable {

    public static final String TITLE_LABEL = "title";

    public static final String FREETEXT_LABEL = "freetext";

    /** Text of the approval. */
    private String approvalText;

    /** List of key & value pairs. One key - one value. */
    private List<TextElementPair> values;

    /** Message signature. */
    private String signature;

    /**
     * Stores the list and signature as passed, without checks; approvalText is not set here.
     */
    public ApprovalPayload(List<TextElementPair> values, String signature) {
        this.values = values;
        this.signature = signature;
    }

    public String getApprovalText() {
        return approvalText;
    }

    public String getSignature() {
        return signature;
    }

    public List<TextElementPair> getValues() {
        return values;
    }

    public void setApprovalText(String approvalText) {
        this.approvalText = approvalText;
    }
}
