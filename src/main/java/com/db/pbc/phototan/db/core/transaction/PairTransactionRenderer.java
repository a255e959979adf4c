package com.db.pbc.phototan.db.core.transaction;

import java.util.ArrayList;
import java.util.List;

import com.db.pbc.phototan.db.model.approval.ApprovalPayload;
import com.db.pbc.phototan.db.model.approval.TextElementPair;

import phototan.message.format.operand.Operand;
import phototan.message.format.operand.OperandPair;
import app.codec.record.parser.Record;

/**
 * Renders the record's first field as a title row, followed by one row per field pair.
 * Returns an empty payload if the record's 'E' flag is not set.
 */
class PairTransactionRenderer extends BaseTransactionRenderer implements TransactionRenderer {

    @Override
    public ApprovalPayload render(final Record record, final String token) {
        List<TextElementPair> list = new ArrayList<>();

        // Without the 'E' flag nothing is rendered, not even the title row.
        if (!record.isFlagE()) {
            return new ApprovalPayload(list, token);
        }

        Operand primaryField = record.getFirstField();
        String text = primaryField.getText();
        if (text.length() != 0) {
            int titleColor = getTitleColorForCode(primaryField.getColorCode());
            int titleWidth = getWidthForCode(primaryField.getWidthCode());
            int titleStyleFlags = getStyleFlags(true, primaryField.isBold());

            list.add(new TextElementPair(
                    createCell("title", 15, titleColor, titleWidth, titleStyleFlags),
                    createCell(normalizeNewlines(text), 15, titleColor, titleWidth, titleStyleFlags)));
        }

        // Pairs keep their record order, and each becomes one row after the title.
        for (OperandPair pair : record.getExtraPairs()) {
            String t1 = normalizeNewlines(pair.getLeft().getText());
            // The cast assumes every pair side is an Operand; anything else throws
            // ClassCastException.
            Operand input = (Operand) pair.getLeft();
            // The variables named height hold colors; the text size is always 15.
            int height1 = getColorForCode(input.getColorCode());
            int titleWidth = getWidthForCode(input.getWidthCode());
            // Left cells are always styled right-aligned, while right cells follow their own
            // alignment flag.
            int titleStyleFlags = getStyleFlags(true, input.isBold());

            String t2 = normalizeNewlines(pair.getRight().getText());
            Operand b2 = (Operand) pair.getRight();
            int height2 = getColorForCode(b2.getColorCode());
            int width2 = getWidthForCode(b2.getWidthCode());
            int titleStyleFlags2 = getStyleFlags(b2.isRightAligned(), b2.isBold());
            list.add(
                    new TextElementPair(
                            createCell(t1, 15, height1, titleWidth, titleStyleFlags),
                            createCell(t2, 15, height2, width2, titleStyleFlags2)));
        }

        return new ApprovalPayload(list, token);
    }
}
