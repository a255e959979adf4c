/*
 * Always emits exactly one row: the label "title" plus a value cell holding the first and fallback
 * fields on separate lines, styled entirely from the first field.
 */
package com.db.pbc.phototan.db.core.transaction;

import java.util.ArrayList;
import java.util.List;

import com.db.pbc.phototan.db.model.approval.ApprovalPayload;
import com.db.pbc.phototan.db.model.approval.TextElementPair;

import format.element.Operand;
import app.codec.record.parser.Record;

/**
 * Renders the first field and the fallback field of a record joined into one cell.
 */
class SimpleTransactionRenderer extends BaseTransactionRenderer implements TransactionRenderer {

    @Override
    public ApprovalPayload render(final Record record, final String token) {
        List<TextElementPair> list = new ArrayList<>();
        Operand input = record.getFirstField();
        int primaryColor = getTitleColorForCode(input.getTypeCode());
        int primaryWidth = getWidthForCode(input.getGroupCode());
        // Bold follows the first field's flag S, and right alignment is always on.
        int styleFlags = getStyleFlags(true, input.isFlagS());
        // The separator is a literal newline, so first field "A" and fallback "B" give "A\nB", and
        // two empty fields still give "\n".
        String formatedText = String.format("%s\n%s", normalizeNewlines(record.getFirstField().encode()), normalizeNewlines(record.getFallbackField().encode()));
        list.add(new TextElementPair(createCell("title", 15, primaryColor, primaryWidth, styleFlags), createCell(formatedText, 15, primaryColor, primaryWidth, styleFlags)));
        return new ApprovalPayload(list, token);
    }
}
