package com.db.pbc.phototan.db.request;

import android.content.Intent;
import android.net.Uri;

import com.db.pbc.phototan.db.error.codes.ErrorApp2AppFailed;
import com.db.pbc.phototan.db.error.codes.ErrorAppNotActivated;
import com.db.pbc.phototan.db.error.codes.ErrorBase;
import com.db.pbc.phototan.db.error.codes.ErrorGeneral;
import com.db.pbc.phototan.db.error.codes.ErrorImageUnreadable;
import com.db.pbc.phototan.db.error.codes.ErrorWrongMessageType;
import com.db.pbc.phototan.db.error.codes.ErrorWrongUser;
import com.db.pbc.phototan.db.factory.approval.ApprovalApiFactory;
import com.db.pbc.phototan.db.factory.session.SessionFactory;
import com.db.pbc.phototan.db.message.ActivationMessage;
import com.db.pbc.phototan.db.model.approval.ApprovalPayload;
import com.db.pbc.phototan.db.provider.device.ActivationStatusProvider;
import com.db.pbc.phototan.db.provider.device.DeviceRepositoryProvider;
import com.db.pbc.phototan.db.utils.ExceptionReporter;

/**
 * A request from another app to confirm a transaction. It is read from the query parameters of
 * the data URI of the intent that starts AppToAppMainActivity (action VIEW, for example
 * {@code com.db.pbc.phototan.db://app2app?secure_message=...&x-success=...}; only the parameters
 * are read, the scheme and host are the ones the manifest's intent filter declares):
 * <ul>
 * <li>{@code secure_message}: the transaction code, as the camera reads it from a colour code;</li>
 * <li>{@code x-success}, {@code x-error}, {@code x-cancel} (optional): the URLs the answer is sent
 * to when the caller did not start the activity for a result (see ResponseIntentFactory).</li>
 * </ul>
 * The first failed check sets the error, which is then the answer.
 */
public class AppToAppRequest {

    private static final String KEY_SECURE_MESSAGE = "secure_message";
    private static final String KEY_SUCCESS_URL = "x-success";
    private static final String KEY_ERROR_URL = "x-error";
    private static final String KEY_CANCEL_URL = "x-cancel";

    private final String secureMessage;
    private final String successUrl;
    private final String errorUrl;
    private final String cancelUrl;

    private ActivationMessage message;
    private ApprovalPayload transaction;
    private ErrorBase error;

    public AppToAppRequest(Intent intent) {
        Uri data = intent.getData();
        secureMessage = readParameter(data, KEY_SECURE_MESSAGE);
        successUrl = readParameter(data, KEY_SUCCESS_URL);
        errorUrl = readParameter(data, KEY_ERROR_URL);
        cancelUrl = readParameter(data, KEY_CANCEL_URL);
    }

    private static String readParameter(Uri data, String key) {
        return data != null && data.isHierarchical() ? data.getQueryParameter(key) : null;
    }

    /**
     * Checks that the request holds a transaction code, that this app is activated, and that the
     * code is a transaction for one of this device's activations.
     */
    public void validate() {
        if (secureMessage == null || secureMessage.trim().isEmpty()) {
            error = new ErrorApp2AppFailed();
        } else if (!ActivationStatusProvider.create().isActivated()) {
            error = new ErrorAppNotActivated();
        } else {
            try {
                message = SessionFactory.create().openSession(secureMessage);
            } catch (RuntimeException e) {
                error = new ErrorImageUnreadable();
                return;
            }
            if (message.getMessageType() != ActivationMessage.MessageType.TransactionMessageType) {
                error = new ErrorWrongMessageType();
            } else if (!DeviceRepositoryProvider.create().hasDevice(message.getSerialNumber())) {
                error = new ErrorWrongUser();
            }
        }
    }

    /**
     * Renders the transaction and computes its TAN with the stored default PIN, as a scanned
     * transaction is.
     */
    public void processTransaction() {
        try {
            transaction = ApprovalApiFactory.create().generateDefault(message);
        } catch (Exception e) {
            ExceptionReporter.reportException(e);
            error = new ErrorGeneral();
        }
    }

    public boolean isAllOk() {
        return error == null;
    }

    public ApprovalPayload getTransaction() {
        return transaction;
    }

    public ErrorBase getError() {
        return error;
    }

    String getSuccessUrl() {
        return successUrl;
    }

    String getErrorUrl() {
        return errorUrl;
    }

    String getCancelUrl() {
        return cancelUrl;
    }
}
