/*
 * Contract for turning a parsed record and OTP token into an approval payload.
 */
package com.db.pbc.phototan.db.core.transaction;

import com.db.pbc.phototan.db.model.approval.ApprovalPayload;

import app.codec.record.parser.Record;

interface TransactionRenderer {
    ApprovalPayload render(final Record record, final String token);
}
