/*
 * Derives hexadecimal token digests from device identifiers read through DeviceIdentifier, a
 * caller-supplied string and a fixed suffix. generateToken validates a TokenRequest and mixes in
 * only the identifiers it enables, while generateLegacyToken always uses the Android ID and the
 * stored device ID. Both hash with CryptoUtils.digestOf using selector 3. SecurityException maps
 * to -4402 and any other unexpected exception to -4400, while TokenExceptions pass through.
 */
package auth.token;

import android.content.Context;

import app.crypto.CryptoResult;
import app.crypto.CryptoUtils;
import devicebinding.DeviceIdentifier;

import java.util.Locale;

/**
 *  Token generator component.
 *
 */
public class TokenGenerator {
    /**
    * Retrieves the suffix used to salt token input.
    */
    static String getSecretSuffix()
    {
        // Appended last in buildToken only; buildDeviceToken does not use it.
        return "SECRET_SALT_PLACEHOLDER";
    }

    /**
     * Builds a token hash based on the supplied request and identifier source.
     *
     * @param tokenRequest request descriptor used to build the token.
     * @param deviceIdentifier collector for device identifiers.
     * @return hexadecimal token string.
     * @throws TokenException when the request is invalid or hashing fails.
     */
    private static String buildToken(TokenRequest tokenRequest,
                                     DeviceIdentifier deviceIdentifier)
                    throws TokenException
    {
         try {
            // The validation order decides the code when several fields are bad: null request
            // -4406, null token -4403, short token -4404, no source enabled -4405, then null
            // context -4401.
            if (tokenRequest == null)
                throw new TokenException(-4406);
            String hashedToken   = tokenRequest.getToken();
            Context context      = tokenRequest.getContext();
            boolean useAndroidId = tokenRequest.getUseFirstSource();
            boolean useDeviceId  = tokenRequest.getUseSecondSource();
            if (hashedToken == null)
                throw new TokenException(-4403);
            /*
             * Input must be at least 64 characters long
             */
            if (hashedToken.length() < 64)
                throw new TokenException(-4404);
            if (!useAndroidId && !useDeviceId)
                throw new TokenException(-4405);
            if (context == null)
                throw new TokenException(-4401);

            StringBuilder finalDigest = new StringBuilder();
            // Each enabled identifier is upper-cased with Locale.US so the digest does not depend
            // on the device locale. A null identifier is skipped and only the remaining parts are
            // hashed.
            if (useAndroidId) {
                String androidId = deviceIdentifier.getAndroidId(context);
                if (androidId != null)
                    finalDigest.append(androidId.toUpperCase(Locale.US));
            }
            if (useDeviceId) {
                String deviceId  = deviceIdentifier.getDeviceId(context);
                if (deviceId != null)
                    finalDigest.append(deviceId.toUpperCase(Locale.US));
            }
            // The input order is Android ID, device ID, token, then suffix, with no separators, so
            // changing the order changes every token.
            finalDigest.append(hashedToken);
            finalDigest.append(getSecretSuffix());
            CryptoResult result = CryptoUtils.digestOf((byte) 3,
                                    finalDigest.toString().getBytes("UTF-8"));
            // A nonzero result code from the crypto call is reported as -4400 with no cause
            // attached.
            if (result.getCode() != 0)
                throw new TokenException(-4400);
            return CryptoUtils.toHex(result.getData());
         } catch (TokenException tex) {
                throw tex;
         } catch (SecurityException sex) {
                // A SecurityException raised while reading identifiers or hashing is reported as
                // -4402, and its cause is dropped.
                throw new TokenException(-4402);
         } catch (Exception e) {
                throw new TokenException(-4400, e);
         }
    }

    private static String buildDeviceToken(String inputToken, Context context, DeviceIdentifier deviceIdentifier)
            throws TokenException
    {
        try {
            if (context == null)
                throw new TokenException(-4401);
            // Unlike buildToken, identifiers are not upper-cased, and a null identifier is
            // appended by StringBuilder as the text "null". A null input token is simply left out.
            String salt          = deviceIdentifier.getAndroidId(context);
            String deviceId      = deviceIdentifier.getStoredDeviceId(context);
            StringBuilder sb     = new StringBuilder();
            sb.append(salt);
            sb.append(deviceId);
            if (inputToken != null)
                sb.append(inputToken);
            CryptoResult result = CryptoUtils.digestOf((byte) 3,
                            sb.toString().getBytes("UTF-8"));
            if (result.getCode() != 0)
                throw new TokenException(-4400);
            return CryptoUtils.toHex(result.getData());
        } catch (TokenException tex) {
            throw tex;
        } catch (SecurityException sex) {
            throw new TokenException(-4402);
        } catch (Exception e) {
            throw new TokenException(-4400, e);
        }
    }

    /**
     * Legacy token generation. See also
     * {@link TokenGenerator#generateToken(TokenRequest)}.
     *
     */
    @Deprecated
    public static String generateLegacyToken(String inputHash, Context context)
            throws TokenException
    {
        // Legacy path with no token length check, no source flags and no suffix.
        return buildDeviceToken(inputHash, context, new DeviceIdentifier());
    }

    public static String generateToken(TokenRequest tokenRequest)
            throws TokenException
    {
        // A new DeviceIdentifier is created for each call.
        return buildToken(tokenRequest, new DeviceIdentifier());
    }
}
