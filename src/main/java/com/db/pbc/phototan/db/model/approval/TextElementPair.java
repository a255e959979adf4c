/*
 * Fixed pairing of a label TextElement with its value TextElement, used as one entry in an
 * approval payload's list; neither part is checked for null.
 */
package com.db.pbc.phototan.db.model.approval;

import java.io.Serializable;

public class TextElementPair implements Serializable {

    /** The label. */
    private TextElement key;

    /** The value. */
    private TextElement value;

    public TextElementPair(TextElement key, TextElement value) {
        this.key = key;
        this.value = value;
    }

    public TextElement getKey() {
        return key;
    }

    public TextElement getValue() {
        return value;
    }
}
