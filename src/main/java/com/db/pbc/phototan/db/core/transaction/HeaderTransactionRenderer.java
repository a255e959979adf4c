/*
 * Renders only a record's primary value as one title row whose label cell "title" and value cell
 * share the same color, alignment and style, and returns it together with the token.
 */
package com.db.pbc.phototan.db.core.transaction;

import java.util.ArrayList;
import java.util.List;

import com.db.pbc.phototan.db.model.approval.ApprovalPayload;
import com.db.pbc.phototan.db.model.approval.TextElementPair;

import format.element.Operand;
import app.codec.record.parser.Record;

class HeaderTransactionRenderer extends BaseTransactionRenderer implements TransactionRenderer {

    @Override
    public ApprovalPayload render(final Record record, final String token) {
        List<TextElementPair> list = new ArrayList<>();
        Operand primaryField = record.getPrimaryValue();
        String text = primaryField.encode();
        // An empty encoded value yields a payload with no rows that still carries the token.
        if (text.length() != 0) {
            int titleColor = getTitleColorForCode(primaryField.getTypeCode());
            int titleWidth = getWidthForCode(primaryField.getGroupCode());
            // Right alignment is fixed and bold follows flag S, so the style is 3 with the flag
            // set and 1 without it.
            int titleStyleFlags = getStyleFlags(true, primaryField.isFlagS());
            list.add(new TextElementPair(
                    createCell("title", 15, titleColor, titleWidth, titleStyleFlags),
                    createCell(normalizeNewlines(text), 15, titleColor, titleWidth, titleStyleFlags)));
        }
        return new ApprovalPayload(list, token);
    }
}
