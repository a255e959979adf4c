package com.db.pbc.phototan.db.network.activation;

import com.db.pbc.phototan.db.error.login.LoginExpiredErrorInfo;
import com.db.pbc.phototan.db.error.login.LoginInvalidErrorInfo;
import com.db.pbc.phototan.db.error.login.LoginTechnicalErrorInfo;
import com.db.pbc.phototan.db.error.login.LoginTooManyDevicesBackendErrorInfo;
import com.db.pbc.phototan.db.error.login.LoginUsedAlreadyErrorInfo;
import com.db.pbc.phototan.db.model.message.Message;
import com.db.pbc.phototan.db.model.message.MessageList;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import timber.log.Timber;

/**
 * Maps the first message code of a 400 error body to a login error; anything unknown falls back to
 * the technical error.
 */
public class ActivationErrorMapper {

    private static final String ALIAS_INVALID_ERROR = "alias.invalid";
    private static final String TOO_MANY_DEVICES_ERROR = "too.many.devices";
    private static final String ACTIVATION_LETTER_INVALID_ERROR = "activationletter.invalid";
    private static final String ACTIVATION_LETTER_USED_ALREADY_ERROR = "activationletter.usedalready";
    private static final String ACTIVATION_LETTER_EXPIRED_ERROR = "activationletter.expired";

    /**
     * Only the first message counts; an empty list or malformed JSON gives null. A body without a
     * messages field would fail on the null list.
     */
    private String extractErrorCode(ResponseBody errorBody) {
        try {
            MessageList messageList = new Gson().fromJson(errorBody.string(), MessageList.class);
            List<Message> messages = messageList.getMessages();
            if (!messages.isEmpty()) {
                return messages.get(0).getCode();
            }
        } catch (JsonParseException | IOException e) {
            Timber.e(e, "Unexpected error body JSON structure");
        }
        return null;
    }

    private Exception errorForCode(String code) {
        switch (code) {
            case TOO_MANY_DEVICES_ERROR:
                return new LoginTooManyDevicesBackendErrorInfo();
            case ACTIVATION_LETTER_INVALID_ERROR:
                return new LoginInvalidErrorInfo();
            // An invalid alias is reported with the same error as an already-used letter.
            case ACTIVATION_LETTER_USED_ALREADY_ERROR:
            case ALIAS_INVALID_ERROR:
                return new LoginUsedAlreadyErrorInfo();
            case ACTIVATION_LETTER_EXPIRED_ERROR:
                return new LoginExpiredErrorInfo();
            default:
                return new LoginTechnicalErrorInfo();
        }
    }

    public Exception toException(ResponseBody errorBody) {
        // A null body, or a body without a usable code, ends in the technical error.
        if (errorBody != null) {
            String errorCode = extractErrorCode(errorBody);
            if (errorCode != null) {
                return errorForCode(errorCode);
            }
        }
        return new LoginTechnicalErrorInfo();
    }
}
