package com.db.pbc.phototan.db.request;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.db.pbc.phototan.db.error.codes.ErrorBase;
import com.db.pbc.phototan.db.error.codes.ErrorGeneral;

/**
 * Builds the answer to an AppToAppRequest: an intent with action VIEW whose data is the request's
 * x-success, x-error or x-cancel URL (none when the request gave none) with the answer appended as
 * query parameters, and the same values as extras for a caller that started the activity for a
 * result:
 * <ul>
 * <li>success: {@code signature}, the TAN of the confirmed transaction;</li>
 * <li>error and decline: {@code errorCode} (the ErrorBase code; "000" when no check failed) and
 * {@code errorMessage};</li>
 * <li>cancel: nothing more.</li>
 * </ul>
 * For a result, AppToAppMainActivity sets the action "<package>.RESULT" and the result code (OK for
 * success, CANCELED otherwise). A null request (cleared on the way to the splash screen) gives an
 * answer without URL.
 */
public class ResponseIntentFactory {

    private static final String KEY_SIGNATURE = "signature";
    private static final String KEY_ERROR_CODE = "errorCode";
    private static final String KEY_ERROR_MESSAGE = "errorMessage";

    public static Intent createSuccessIntent(Context context, AppToAppRequest request) {
        String signature = request == null || request.getTransaction() == null
                ? null : request.getTransaction().getSignature();
        return createIntent(request == null ? null : request.getSuccessUrl(), KEY_SIGNATURE, signature);
    }

    public static Intent createErrorIntent(Context context, AppToAppRequest request) {
        ErrorBase error = request == null || request.getError() == null ? new ErrorGeneral() : request.getError();
        return createIntent(request == null ? null : request.getErrorUrl(),
                KEY_ERROR_CODE, error.getCode(), KEY_ERROR_MESSAGE, context.getString(error.getMessageResId()));
    }

    public static Intent createCancelIntent(Context context, AppToAppRequest request) {
        return createIntent(request == null ? null : request.getCancelUrl());
    }

    /**
     * Puts each key and value pair (values that are null are left out) into the extras and onto
     * the URL.
     */
    private static Intent createIntent(String url, String... keysAndValues) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri.Builder uri = url == null ? null : Uri.parse(url).buildUpon();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
                if (uri != null) {
                    uri.appendQueryParameter(keysAndValues[i], keysAndValues[i + 1]);
                }
            }
        }
        if (uri != null) {
            intent.setData(uri.build());
        }
        return intent;
    }
}
