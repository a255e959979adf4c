/*
 * Mutable holder for one piece of styled text: the string plus integer codes for alignment, color,
 * options and size. Each value is set through its own setter after the no-argument constructor.
 * Until then the ints are 0 and the text is null, and nothing here checks or interprets the
 * values.
 */
package com.db.pbc.phototan.db.model.approval;

import java.io.Serializable;

public class TextElement implements Serializable {

    /** Alignment of text. */
    private int alignment;

    /** Color code of text. */
    private int color;

    /** The text itself. */
    private String text;

    /** Options for text. */
    private int textOptions;

    /** Size of text. */
    private int textSize;

    public int getAlignment() {
        return alignment;
    }

    public int getColor() {
        return color;
    }

    public String getText() {
        return text;
    }

    public int getTextOptions() {
        return textOptions;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextOptions(int textOptions) {
        this.textOptions = textOptions;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
