package com.db.pbc.phototan.db.network.activation;

import com.db.pbc.phototan.db.error.login.LoginExpiredErrorInfo;
import com.db.pbc.phototan.db.error.login.LoginInvalidErrorInfo;
import com.db.pbc.phototan.db.error.login.LoginTechnicalErrorInfo;
import com.db.pbc.phototan.db.error.login.LoginTooManyDevicesBackendErrorInfo;
import com.db.pbc.phototan.db.error.login.LoginUsedAlreadyErrorInfo;
import com.db.pbc.phototan.db.model.message.Message;
import com.db.pbc.phototan.db.model.message.MessageList;

import d.b.b.f_2;
import d.b.b.p;

import g.j0;

import java.util.List;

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
    private String extractErrorCode(j0 errorBody) {
        try {
            MessageList messageList = new f_2().h(errorBody.a(), MessageList.class);
            List<Message> messages = messageList.getMessages();
            if (!messages.isEmpty()) {
                return messages.get(0).getCode();
            }
        } catch (p e) {
            k.a.a_2.d(e, "Unexpected error body JSON structure");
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

    public Exception toException(j0 errorBody) {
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
