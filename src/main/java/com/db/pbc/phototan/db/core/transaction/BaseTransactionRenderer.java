/*
 * Shared helpers for the record renderers: they map a field's type code to a color, its group code
 * to the number passed as cell alignment, and two booleans to a style bit mask, then combine these
 * into a TextElement cell. Colors come from application resources captured when a renderer is
 * constructed.
 */
package com.db.pbc.phototan.db.core.transaction;

import android.content.res.Resources;

import com.db.pbc.phototan.db.Application;
import com.db.pbc.phototan.db.R;
import com.db.pbc.phototan.db.model.approval.TextElement;

public abstract class BaseTransactionRenderer {

    /**
     * Read at construction, so Application.getInstance() must already return the running
     * application before any renderer is created.
     */
    private Resources resources = Application.getInstance().getResources();

    /**
     * The "\r\n" pair must be replaced first, or it would turn into two newlines; "a\r\nb\rc"
     * becomes "a\nb\nc".
     */
    protected static String normalizeNewlines(String s) {
        return s.replace("\r\n", "\n").replace("\r", "\n");
    }

    /**
     * Cases compare the char's numeric value: 'D' (68) gives 5, 'L' (76) and space (32) give 3,
     * and any other code gives 17.
     */
    protected int getWidthForCode(final char code) {
        switch (code) {
            case 68:
                return 5;
            case 76:
                return 3;
            case 32:
                return 3;
            default:
                return 17;
        }
    }

    protected int getColorForCode(final char code) {
        switch (code) {
            case 'K':
                return resources.getColor(R.color.black);
            case 'R':
                return resources.getColor(R.color.transaction_red);
            case 'G':
                return resources.getColor(R.color.transaction_green);
            case 'B':
                return resources.getColor(R.color.button_enabled);
            case ' ':
                return resources.getColor(R.color.black);
            default:
                return resources.getColor(R.color.black);
        }
    }

    /**
     * Unlike getColorForCode, a space or unknown code falls back to the title color instead of
     * black.
     */
    protected int getTitleColorForCode(final char code) {
        switch (code) {
            case 'K':
                return resources.getColor(R.color.black);
            case 'R':
                return resources.getColor(R.color.transaction_red);
            case 'G':
                return resources.getColor(R.color.transaction_green);
            case 'B':
                return resources.getColor(R.color.button_enabled);
            case ' ':
                return resources.getColor(R.color.transaction_title);
            default:
                return resources.getColor(R.color.transaction_title);
        }
    }

    /**
     * Bit 1 marks right alignment and bit 2 bold, so right-aligned bold text gives 3, left-aligned
     * bold 2 and left-aligned plain text 0.
     */
    protected int getStyleFlags(final boolean rightAlign, final boolean bold) {
        if (rightAlign && bold) {
            return 3;
        }
        if (!rightAlign && bold) {
            return 2;
        }
        if (rightAlign && !bold) {
            return 1;
        }
        return 0;
    }

    protected TextElement createCell(final String text, final int height, final int color,
                                     final int width, final int styleFlags) {
        TextElement cell = new TextElement();
        cell.setText(text);
        cell.setTextSize(height);
        cell.setColor(color);
        cell.setAlignment(width);
        cell.setTextOptions(styleFlags);
        return cell;
    }
}
