/*
 * Implements the pair layout: rows are appended in record order to one list, which becomes the
 * payload together with the unchanged token.
 */
package com.db.pbc.phototan.db.core.transaction;

import java.util.ArrayList;
import java.util.List;

import com.db.pbc.phototan.db.model.approval.ApprovalPayload;
import com.db.pbc.phototan.db.model.approval.TextElementPair;

import format.element.Operand;
import format.element.OperandPair;
import app.codec.record.parser.Record;

/**
 * Renders the record's first field as a title row, followed by one row per field pair.
 * Returns an empty payload if the record's 'E' flag is not set.
 */
class PairTransactionRenderer extends BaseTransactionRenderer implements TransactionRenderer {

    @Override
    public ApprovalPayload render(final Record record, final String token) {
        List<TextElementPair> list = new ArrayList<>();

        if (!record.isFlagE()) {
            return new ApprovalPayload(list, token);
        }

        Operand primaryField = record.getFirstField();
        String text = primaryField.encode();
        // The title row is skipped when the first field encodes to an empty string, yet the pair
        // rows below are still added.
        if (text.length() != 0) {
            int titleColor = getTitleColorForCode(primaryField.getTypeCode());
            int titleWidth = getWidthForCode(primaryField.getGroupCode());
            int titleStyleFlags = getStyleFlags(true, primaryField.isFlagS());

            list.add(new TextElementPair(
                    createCell("title", 15, titleColor, titleWidth, titleStyleFlags),
                    createCell(normalizeNewlines(text), 15, titleColor, titleWidth, titleStyleFlags)));
        }

        for (OperandPair pair : record.getExtraPairs()) {
            String t1 = normalizeNewlines(pair.getFirst().encode());
            // The cast requires each pair element to be an Operand; any other type throws
            // ClassCastException.
            Operand input = (Operand) pair.getFirst();
            // Pair cells use getColorForCode, so a space or unknown type code gives black rather
            // than the title color; the value is passed as the cell color.
            int height1 = getColorForCode(input.getTypeCode());
            int titleWidth = getWidthForCode(input.getGroupCode());
            int titleStyleFlags = getStyleFlags(true, input.isFlagS());

            String t2 = normalizeNewlines(pair.getSecond().encode());
            Operand b2 = (Operand) pair.getSecond();
            int height2 = getColorForCode(b2.getTypeCode());
            int width2 = getWidthForCode(b2.getGroupCode());
            // The left cell is always right-aligned, but the value cell aligns right only when
            // flag A is set; with A unset and S set the flags are 2.
            int titleStyleFlags2 = getStyleFlags(b2.isFlagA(), b2.isFlagS());
            list.add(
                    new TextElementPair(
                            createCell(t1, 15, height1, titleWidth, titleStyleFlags),
                            createCell(t2, 15, height2, width2, titleStyleFlags2)));
        }

        return new ApprovalPayload(list, token);
    }
}
