/*
 * Wraps the TokenGenerator calls so that a failure comes back as a null result plus stored error
 * state, not as a thrown TokenException. Each method catches TokenException, saves its code and
 * message in the instance fields and returns null. Callers check for null and then read
 * getErrorCode and getErrorMessage. A success does not reset the fields, so they hold the most
 * recent failure until another failure overwrites them.
 */
package sdk.digipass.vasco.com.dpappsframework.core.internal.wrappers;

import android.content.Context;

import auth.token.TokenException;
import auth.token.TokenGenerator;
import auth.token.TokenRequest;

public class DeviceBindingSDKWrapper {

    private int errorCode;
    private String errorMessage;

    public String encrypt(String valueToEncrypt, Context context) {
        try {
            TokenRequest request = new TokenRequest(valueToEncrypt, context);
            request.setUseFirstSource(true);
            return TokenGenerator.generateToken(request);
        } catch (TokenException e) {
            errorCode = e.getErrorCode();
            errorMessage = e.getMessage();
            return null;
        }
    }

    @Deprecated
    public String decrypt(String valueToDecrypt, Context context) {
        try {
            return TokenGenerator.generateLegacyToken(valueToDecrypt, context);
        } catch (TokenException e) {
            errorCode = e.getErrorCode();
            errorMessage = e.getMessage();
            return null;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
