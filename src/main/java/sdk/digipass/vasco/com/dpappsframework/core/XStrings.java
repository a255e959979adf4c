/*
 * Serves a fixed set of string constants through static getters that all pass through one lazily
 * created instance. The constants include key names, HTTP header names and content types, log and
 * message format patterns, separators, numerals and hex-digit literals. Each getter hands its
 * literal to getCachedString on that instance. On a miss, getCachedString runs the literal through
 * decryptString and stores the result under the literal itself. Because decryptString returns its
 * argument, every getter returns exactly the literal it names. The only state is the shared
 * instance and its map, which gains one entry per distinct literal requested and never loses any.
 */
package sdk.digipass.vasco.com.dpappsframework.core;

import java.util.HashMap;

/**
 * Holds one cache map per instance. The constructor is private, so only getSharedInstance creates
 * an instance, and every static getter reads and writes the same map.
 */
public class XStrings {
    /**
     * Maps each literal passed to getCachedString to the value decryptString produced for it. The
     * keys are the literals themselves, so getters that share a literal also share one entry.
     */
    private HashMap<String, String> decryptedStrings;
    /**
     * Stays null until the first getter runs. getSharedInstance then sets it once and reuses it
     * for as long as the class stays loaded.
     */
    private static XStrings sharedInstance;

    /**
     * Starts with an empty map, so the first request for any literal is a miss that goes through
     * decryptString.
     */
    private XStrings() {
        this.decryptedStrings = new HashMap<String, String>();
    }

    /**
     * On a first call, getSharedInstance creates the instance and getCachedString finds no "UTF-8"
     * entry. decryptString returns "UTF-8", the pair is stored, and "UTF-8" is returned.
     * getUtf8Charset, getUtf8Name and getUtf8EncodingName later hit that same entry.
     */
    public static String getUtf8CharsetName() {
        return getSharedInstance().getCachedString("UTF-8");
    }

    public static String getRiskStatusKey() {
        return getSharedInstance().getCachedString("riskStatus");
    }

    /**
     * Uses the same literal as getHashSeparator, so whichever of the two runs first creates the
     * map entry and the other is served from it.
     */
    public static String getHashDelimiter() {
        return getSharedInstance().getCachedString("#");
    }

    /**
     * The "&" literal is also returned by getAmpersandSeparator and getAmpersandMarker, and all
     * three resolve to a single cache entry.
     */
    public static String getParamSeparator() {
        return getSharedInstance().getCachedString("&");
    }

    /**
     * Returns a run of zero digits as written. Editing the literal changes what every later call
     * returns, because the cache is keyed by the literal and starts empty each time the class is
     * loaded.
     */
    public static String getLeftPadZeros24() {
        return getSharedInstance().getCachedString("000000000000000000000000");
    }

    public static String getAccountBalanceKey() {
        return getSharedInstance().getCachedString("AccountBalance");
    }

    /**
     * Returns "status", the same literal as getStatusFieldKey, so both getters always hand back
     * equal strings.
     */
    public static String getStatusKey() {
        return getSharedInstance().getCachedString("status");
    }

    public static String getHolderNameKey() {
        return getSharedInstance().getCachedString("holderName");
    }

    public static String getDeviceCodeKey() {
        return getSharedInstance().getCachedString("deviceCode");
    }

    /**
     * A format pattern with one %s slot. Passed to String.format with the argument "len", it would
     * give "FailedConstraint=len".
     */
    public static String getFailedConstraintFormat() {
        return getSharedInstance().getCachedString("FailedConstraint=%s");
    }

    public static String getCurrencyUnitKey() {
        return getSharedInstance().getCachedString("currencyUnit");
    }

    /**
     * Lower camel case "userId" differs from getUserIdUpperKey's "userID" and getUserIdLowerKey's
     * "userid". HashMap keys compare with String.equals, which is case-sensitive, so these are
     * three separate entries.
     */
    public static String getUserIdKey() {
        return getSharedInstance().getCachedString("userId");
    }

    public static String getIdKey() {
        return getSharedInstance().getCachedString("id");
    }

    /**
     * getRegistrationIdLookupKey uses the identical "registrationID" literal, so the two getters
     * return the same text unless one literal is edited.
     */
    public static String getRegistrationIdKey() {
        return getSharedInstance().getCachedString("registrationID");
    }

    /**
     * One of several upper-case PASSWORD_ names returned as written. Case matters to any HashMap
     * or equals comparison made with it.
     */
    public static String getPasswordAlphanumericKey() {
        return getSharedInstance().getCachedString("PASSWORD_ALPHANUMERIC");
    }

    public static String getBalanceValueKey() {
        return getSharedInstance().getCachedString("balanceValue");
    }

    public static String getXercKey() {
        return getSharedInstance().getCachedString("xerc");
    }

    /**
     * Returns "instances", as does getInstanceListKey, so both are served from one cache entry
     * after the first call.
     */
    public static String getInstancesKey() {
        return getSharedInstance().getCachedString("instances");
    }

    public static String getSignatureKey() {
        return getSharedInstance().getCachedString("signature");
    }

    public static String getPasswordAlphaOnlyKey() {
        return getSharedInstance().getCachedString("PASSWORD_ALPHA_ONLY");
    }

    public static String getActivationKey() {
        return getSharedInstance().getCachedString("Activation");
    }

    public static String getXfadKey() {
        return getSharedInstance().getCachedString("xfad");
    }

    public static String getIterationCountKey() {
        return getSharedInstance().getCachedString("iterationcount");
    }

    public static String getClientEphemeralKey() {
        return getSharedInstance().getCachedString("clientEphemeralPublicKey");
    }

    public static String getPasswordCheckWeaknessKey() {
        return getSharedInstance().getCachedString("PASSWORD_CHECK_WEAKNESS");
    }

    public static String getChallengeKey() {
        return getSharedInstance().getCachedString("challenge");
    }

    /**
     * Shares the "DP4Mobile" literal with getDp4MobileKey, so the two always return equal strings.
     */
    public static String getDp4MobileProtocolName() {
        return getSharedInstance().getCachedString("DP4Mobile");
    }

    /**
     * getPassProtectedFlag returns the same "passProtected" literal and reads the same cache
     * entry.
     */
    public static String getPassProtectedKey() {
        return getSharedInstance().getCachedString("passProtected");
    }

    public static String getClientEvidenceMessageKey() {
        return getSharedInstance().getCachedString("clientEvidenceMessage");
    }

    public static String getPasswordMaxLengthKey() {
        return getSharedInstance().getCachedString("PASSWORD_MAX_LENGTH");
    }

    public static String getClientCreatedPendingTransactionsKey() {
        return getSharedInstance().getCachedString("ClientCreatedPendingTransactions");
    }

    public static String getApp2AppSecureChannelKey() {
        return getSharedInstance().getCachedString("app2app_secure_channel");
    }

    /**
     * "salt" is returned by this getter, getSaltLookupKey and getSaltValueKey alike. All three use
     * one map entry, created by whichever is called first.
     */
    public static String getSaltKey() {
        return getSharedInstance().getCachedString("salt");
    }

    public static String getRegistrationIdLookupKey() {
        return getSharedInstance().getCachedString("registrationID");
    }

    public static String getPasswordMinLengthKey() {
        return getSharedInstance().getCachedString("PASSWORD_MIN_LENGTH");
    }

    public static String getConfirmationCodeKey() {
        return getSharedInstance().getCachedString("confirmationCode");
    }

    public static String getOfflineActivationKey() {
        return getSharedInstance().getCachedString("offlineactivation");
    }

    public static String getStatusFieldKey() {
        return getSharedInstance().getCachedString("status");
    }

    public static String getEncryptedCounterKey() {
        return getSharedInstance().getCachedString("encryptedCounter");
    }

    public static String getPasswordNumericOnlyKey() {
        return getSharedInstance().getCachedString("PASSWORD_NUMERIC_ONLY");
    }

    public static String getDp4MobileKey() {
        return getSharedInstance().getCachedString("DP4Mobile");
    }

    public static String getOnlineActivationKey() {
        return getSharedInstance().getCachedString("onlineactivation");
    }

    public static String getStoragesKey() {
        return getSharedInstance().getCachedString("storages");
    }

    /**
     * getEncryptedLicenseActivationMessageField passes the identical literal, so the two getters
     * are interchangeable in what they return.
     */
    public static String getEncryptedLicenseActivationMessageKey() {
        return getSharedInstance().getCachedString("encryptedLicenseActivationMessage");
    }

    /**
     * A full message sentence rather than a key. It is returned as written, trailing period
     * included, and has no format slots.
     */
    public static String getDecryptPasswordErrorMessage() {
        return getSharedInstance().getCachedString("Could not decrypt password.");
    }

    public static String getEncryptedLicenseActivationMessageField() {
        return getSharedInstance().getCachedString("encryptedLicenseActivationMessage");
    }

    public static String getTdsKey() {
        return getSharedInstance().getCachedString("tds");
    }

    /**
     * A standard HTTP request header name. HTTP treats header names case-insensitively, but the
     * literal keeps exactly this capitalization.
     */
    public static String getAcceptHeaderName() {
        return getSharedInstance().getCachedString("Accept");
    }

    public static String getEncryptedLoginDetailsKey() {
        return getSharedInstance().getCachedString("encryptedLoginDetails");
    }

    public static String getEncryptPasswordErrorMessage() {
        return getSharedInstance().getCachedString("Could not encrypt password.");
    }

    public static String getEncryptedNoncesKey() {
        return getSharedInstance().getCachedString("encryptedNonces");
    }

    public static String getActivationCodeKey() {
        return getSharedInstance().getCachedString("activationcode");
    }

    public static String getAcceptCharsetHeaderName() {
        return getSharedInstance().getCachedString("Accept-Charset");
    }

    /**
     * Same "instanceActivationMessage" literal as getInstanceActivationMessageField, and one cache
     * entry serves both.
     */
    public static String getInstanceActivationMessageKey() {
        return getSharedInstance().getCachedString("instanceActivationMessage");
    }

    public static String getHashSeparator() {
        return getSharedInstance().getCachedString("#");
    }

    public static String getEncryptedServerPublicKeyKey() {
        return getSharedInstance().getCachedString("encryptedServerPublicKey");
    }

    public static String getActivationPasswordKey() {
        return getSharedInstance().getCachedString("activationpassword");
    }

    /**
     * Lower-case "utf-8" is a different HashMap key from "UTF-8", so it gets its own cache entry
     * even though both spell the same charset.
     */
    public static String getUtf8LowerCharset() {
        return getSharedInstance().getCachedString("utf-8");
    }

    public static String getMacKey() {
        return getSharedInstance().getCachedString("mac");
    }

    public static String getDecryptFailedMessage() {
        return getSharedInstance().getCachedString("Failed to decrypt.");
    }

    public static String getFaceAntispoofingModeKey() {
        return getSharedInstance().getCachedString("faceAntispoofingMode");
    }

    public static String getApp2AppActionKey() {
        return getSharedInstance().getCachedString("app2app-action");
    }

    /**
     * Header name that pairs naturally with getBasicAuthFormat's value pattern. This class only
     * returns the text and builds no header.
     */
    public static String getAuthorizationHeaderName() {
        return getSharedInstance().getCachedString("Authorization");
    }

    public static String getSaltLookupKey() {
        return getSharedInstance().getCachedString("salt");
    }

    public static String getEncryptFailedMessage() {
        return getSharedInstance().getCachedString("Failed to encrypt.");
    }

    public static String getFaceAntispoofingResultKey() {
        return getSharedInstance().getCachedString("faceAntispoofingResult");
    }

    public static String getAuthorizationCodeKey() {
        return getSharedInstance().getCachedString("authorizationcode");
    }

    /**
     * Returns the bare word "close". It carries no colon or header name, so it is a value rather
     * than a header line.
     */
    public static String getCloseValue() {
        return getSharedInstance().getCachedString("close");
    }

    public static String getServerEphemeralPublicKeyKey() {
        return getSharedInstance().getCachedString("serverEphemeralPublicKey");
    }

    public static String getGenerateIvFailedMessage() {
        return getSharedInstance().getCachedString("Failed to generate IV.");
    }

    public static String getFaceEnrollmentKey() {
        return getSharedInstance().getCachedString("FaceEnrollment");
    }

    public static String getApp2AppKey() {
        return getSharedInstance().getCachedString("app2app");
    }

    public static String getConnectionHeaderName() {
        return getSharedInstance().getCachedString("Connection");
    }

    public static String getServerEvidenceMessageKey() {
        return getSharedInstance().getCachedString("serverEvidenceMessage");
    }

    /**
     * Ends with a colon and a space, so text appended after it reads as "Unable to decrypt string:
     * " followed by that text. Trimming the literal would run the words together.
     */
    public static String getDecryptStringErrorPrefix() {
        return getSharedInstance().getCachedString("Unable to decrypt string: ");
    }

    public static String getFaceAuthenticatedKey() {
        return getSharedInstance().getCachedString("faceAuthenticated");
    }

    /**
     * Same "challenge" literal as getChallengeKey, so both getters share one cache entry.
     */
    public static String getChallengeLookupKey() {
        return getSharedInstance().getCachedString("challenge");
    }

    public static String getContentLengthHeaderName() {
        return getSharedInstance().getCachedString("Content-Length");
    }

    public static String getDpGatewayIdKey() {
        return getSharedInstance().getCachedString("dp_gateway_id");
    }

    public static String getUtf8Charset() {
        return getSharedInstance().getCachedString("UTF-8");
    }

    public static String getFaceModelKey() {
        return getSharedInstance().getCachedString("faceModel");
    }

    public static String getDtfKey() {
        return getSharedInstance().getCachedString("dtf");
    }

    public static String getContentTypeHeaderName() {
        return getSharedInstance().getCachedString("Content-Type");
    }

    /**
     * getVersionKey returns the identical "version" literal, so the two values are always equal.
     */
    public static String getVersionField() {
        return getSharedInstance().getCachedString("version");
    }

    /**
     * "action" is also returned by getActionKey and getActionNameKey. All three map to one entry
     * in the cache.
     */
    public static String getActionFieldKey() {
        return getSharedInstance().getCachedString("action");
    }

    public static String getFaceModelIdKey() {
        return getSharedInstance().getCachedString("faceModelId");
    }

    public static String getErcKey() {
        return getSharedInstance().getCachedString("erc");
    }

    /**
     * Upper-case HTTP method token. HTTP method names are case-sensitive, so the capitalization is
     * part of the value.
     */
    public static String getHttpMethodGet() {
        return getSharedInstance().getCachedString("GET");
    }

    public static String getDigipassInstanceIdKey() {
        return getSharedInstance().getCachedString("digipassInstanceID");
    }

    public static String getTimeSynchronizationKey() {
        return getSharedInstance().getCachedString("timeSynchronization");
    }

    public static String getFaceRecognitionKey() {
        return getSharedInstance().getCachedString("FaceRecognition");
    }

    /**
     * Shares the "identifier" literal with getIdentifierKey.
     */
    public static String getIdentifierField() {
        return getSharedInstance().getCachedString("identifier");
    }

    public static String getHttpMethodPost() {
        return getSharedInstance().getCachedString("POST");
    }

    public static String getDomainKey() {
        return getSharedInstance().getCachedString("domain");
    }

    /**
     * getServerTimeKey passes the same "serverTime" literal and reads the same cache entry.
     */
    public static String getServerTimeField() {
        return getSharedInstance().getCachedString("serverTime");
    }

    public static String getFaceSamplesQualityKey() {
        return getSharedInstance().getCachedString("faceSamplesQuality");
    }

    public static String getUrlSchemeSeparator() {
        return getSharedInstance().getCachedString("://");
    }

    /**
     * getQueryStartMarker returns the same "?", so both come from one cache entry.
     */
    public static String getQuestionMark() {
        return getSharedInstance().getCachedString("?");
    }

    public static String getEncryptedNotificationIdKey() {
        return getSharedInstance().getCachedString("encryptedNotificationID");
    }

    /**
     * Has five placeholders, one %s and then four %d. String.format with "Hi", 2, 0, 1, 0 gives
     * "value=Hi, index=2, hidden=0, bold=1, italic=0". A non-integer in a %d slot makes
     * String.format throw IllegalFormatConversionException.
     */
    public static String getTextSpanFormat() {
        return getSharedInstance().getCachedString("value=%s, index=%d, hidden=%d, bold=%d, italic=%d");
    }

    public static String getFaceSamplesQualitySimilarityKey() {
        return getSharedInstance().getCachedString("faceSamplesQualitySimilarity");
    }

    /**
     * "=" is returned by this getter, getEqualsDelimiter and getEqualsSeparator. All three share a
     * single cache entry.
     */
    public static String getEqualsMarker() {
        return getSharedInstance().getCachedString("=");
    }

    /**
     * Plain text containing spaces, returned as written. It has no format slots.
     */
    public static String getNetworkingThreadName() {
        return getSharedInstance().getCachedString("Networking Thread");
    }

    public static String getUserIdUpperKey() {
        return getSharedInstance().getCachedString("userID");
    }

    public static String getFaceScoreKey() {
        return getSharedInstance().getCachedString("faceScore");
    }

    public static String getAmpersandSeparator() {
        return getSharedInstance().getCachedString("&");
    }

    public static String getUtf8Name() {
        return getSharedInstance().getCachedString("UTF-8");
    }

    public static String getErrorCodeKey() {
        return getSharedInstance().getCachedString("errorCode");
    }

    public static String getGenerateSessionKeyIvKey() {
        return getSharedInstance().getCachedString("generateSessionKeyIV");
    }

    public static String getQueryStartMarker() {
        return getSharedInstance().getCachedString("?");
    }

    /**
     * Ends with a newline, like the other log labels and log formats here, so each piece finishes
     * its own line.
     */
    public static String getHeadersLogLabel() {
        return getSharedInstance().getCachedString("Headers:\n");
    }

    public static String getErrorMessageKey() {
        return getSharedInstance().getCachedString("errorMessage");
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards. Every
     * public getter goes through here before touching the cache, so the map is built only once.
     */
    private static XStrings getSharedInstance() {
        if (XStrings.sharedInstance == null) {
            XStrings.sharedInstance = new XStrings();
        }
        return XStrings.sharedInstance;
    }

    public static String getInitialVectorKey() {
        return getSharedInstance().getCachedString("initialVector");
    }

    public static String getSecureMessageKey() {
        return getSharedInstance().getCachedString("secure_message");
    }

    public static String getHeaderLogFormat() {
        return getSharedInstance().getCachedString("%s:%s\n");
    }

    public static String getJsonContentType() {
        return getSharedInstance().getCachedString("application/json");
    }

    public static String getInstanceActivationKey() {
        return getSharedInstance().getCachedString("InstanceActivation");
    }

    /**
     * Lower-case "serialnumber" is a separate key from the "serialNumber" returned by
     * getSerialNumberKey and getSerialNumberField.
     */
    public static String getSerialNumberLowerKey() {
        return getSharedInstance().getCachedString("serialnumber");
    }

    public static String getParametersLogLabel() {
        return getSharedInstance().getCachedString("Parameters:\n");
    }

    /**
     * The same media type as getJsonContentType with a charset parameter added. The two are
     * distinct literals and therefore distinct cache entries.
     */
    public static String getJsonUtf8ContentType() {
        return getSharedInstance().getCachedString("application/json; charset=utf-8");
    }

    public static String getInstanceActivationsKey() {
        return getSharedInstance().getCachedString("InstanceActivations");
    }

    public static String getUserIdLowerKey() {
        return getSharedInstance().getCachedString("userid");
    }

    /**
     * Note the leading space: formatting "a" and "b" gives " a, b" followed by a newline.
     */
    public static String getPairLogFormat() {
        return getSharedInstance().getCachedString(" %s, %s\n");
    }

    /**
     * Wildcard media range for any content type, returned as the three characters shown.
     */
    public static String getAnyContentType() {
        return getSharedInstance().getCachedString("*/*");
    }

    /**
     * Another run of zero digits, longer than getLeftPadZeros24's literal, so it is a separate
     * cache entry.
     */
    public static String getZeroPadding43() {
        return getSharedInstance().getCachedString("0000000000000000000000000000000000000000000");
    }

    public static String getInstanceActivationMessageField() {
        return getSharedInstance().getCachedString("instanceActivationMessage");
    }

    /**
     * Lower-case header name returned as written. getXErrorHeaderName and getXSuccessHeaderName
     * follow the same form.
     */
    public static String getXCancelHeaderName() {
        return getSharedInstance().getCachedString("x-cancel");
    }

    public static String getProtocolTypeLogFormat() {
        return getSharedInstance().getCachedString("Protocol type: %s\n");
    }

    /**
     * Media type for URL-encoded form bodies with a UTF-8 charset parameter, returned as one
     * string including the "; charset=" part.
     */
    public static String getFormUrlEncodedContentType() {
        return getSharedInstance().getCachedString("application/x-www-form-urlencoded; charset=utf-8");
    }

    /**
     * With String.format and an already encoded credential "abc", this pattern yields "Basic abc".
     * No encoding happens here.
     */
    public static String getBasicAuthFormat() {
        return getSharedInstance().getCachedString("Basic %s");
    }

    public static String getInstanceActivationMessagesKey() {
        return getSharedInstance().getCachedString("instanceActivationMessages");
    }

    public static String getXErrorHeaderName() {
        return getSharedInstance().getCachedString("x-error");
    }

    /**
     * Identical to getRequestIdLogFormat. The %d slot needs an integral argument, so String.format
     * with 7 gives "Request Id: 7" and a newline.
     */
    public static String getRequestIdLogLine() {
        return getSharedInstance().getCachedString("Request Id: %d\n");
    }

    public static String getEqualsDelimiter() {
        return getSharedInstance().getCachedString("=");
    }

    public static String getPairFormat() {
        return getSharedInstance().getCachedString("%s:%s");
    }

    public static String getAlignKey() {
        return getSharedInstance().getCachedString("align");
    }

    public static String getXSuccessHeaderName() {
        return getSharedInstance().getCachedString("x-success");
    }

    public static String getHttpRequestTypeLogFormat() {
        return getSharedInstance().getCachedString("Http Request type: %s\n");
    }

    public static String getAmpersandMarker() {
        return getSharedInstance().getCachedString("&");
    }

    public static String getUtf8EncodingName() {
        return getSharedInstance().getCachedString("UTF-8");
    }

    public static String getBoldKey() {
        return getSharedInstance().getCachedString("bold");
    }

    /**
     * Has one %s slot in the middle. String.format with "X" gives "VDSXApplicationSettings", with
     * no separator added around the argument.
     */
    public static String getApplicationSettingsNameFormat() {
        return getSharedInstance().getCachedString("VDS%sApplicationSettings");
    }

    public static String getServerUrlLogFormat() {
        return getSharedInstance().getCachedString("Server Url: %s\n");
    }

    public static String getActionKey() {
        return getSharedInstance().getCachedString("action");
    }

    public static String getCurrentTypeKey() {
        return getSharedInstance().getCachedString("currentType");
    }

    public static String getDtfIndexKey() {
        return getSharedInstance().getCachedString("dtfIndex");
    }

    /**
     * Returned through the same cache path as every other literal. Changing any character changes
     * what every caller receives from the first call on.
     */
    public static String getKeyMaterialOne() {
        return getSharedInstance().getCachedString("6CA8F4720BBFC2B314FD67CF99FA5D26");
    }

    public static String getTimeoutLogFormat() {
        return getSharedInstance().getCachedString("Timeout: %d\n");
    }

    public static String getDeviceCodesKey() {
        return getSharedInstance().getCachedString("deviceCodes");
    }

    public static String getInstanceListKey() {
        return getSharedInstance().getCachedString("instances");
    }

    public static String getHiddenKey() {
        return getSharedInstance().getCachedString("hidden");
    }

    /**
     * The call is wrapped onto a second line only for layout; the literal itself is a single
     * string.
     */
    public static String getKeyMaterialTwo() {
        return getSharedInstance()
                .getCachedString("830A001479D8F267A13139B4824367A41F823B3D5C7CCBFE35592495D8D75774F604FBD114C824E8A9F3852B69564CE668192B3442540365325D2FDEE074C30C");
    }

    public static String getContentLogFormat() {
        return getSharedInstance().getCachedString("Content: %s\n");
    }

    public static String getDashSeparator() {
        return getSharedInstance().getCachedString("-");
    }

    public static String getIsUnifiedKey() {
        return getSharedInstance().getCachedString("isUnified");
    }

    public static String getItalicKey() {
        return getSharedInstance().getCachedString("italic");
    }

    /**
     * Same single-%s shape as getApplicationSettingsNameFormat: "X" gives "VDSXholderSettings".
     */
    public static String getVdsHolderSettingsNameFormat() {
        return getSharedInstance().getCachedString("VDS%sholderSettings");
    }

    public static String getExceptionLogFormat() {
        return getSharedInstance().getCachedString("Exception: %s\n");
    }

    public static String getProtectionTypesKey() {
        return getSharedInstance().getCachedString("protectionTypes");
    }

    public static String getDynamicVectorKey() {
        return getSharedInstance().getCachedString("dynamicVector");
    }

    public static String getValueKey() {
        return getSharedInstance().getCachedString("value");
    }

    public static String getKeyMaterialThree() {
        return getSharedInstance().getCachedString("AB27BFC439359DFF9959E90E97276CD8");
    }

    /**
     * Returns the four-letter text "null", which is a real String and not a null reference.
     * Callers therefore compare it with equals, not with ==null.
     */
    public static String getNullLiteral() {
        return getSharedInstance().getCachedString("null");
    }

    public static String getSequenceNumbersKey() {
        return getSharedInstance().getCachedString("sequenceNumbers");
    }

    public static String getGroupIdKey() {
        return getSharedInstance().getCachedString("groupID");
    }

    public static String getEnabledKey() {
        return getSharedInstance().getCachedString("enabled");
    }

    /**
     * Differs from getKeyMaterialTwo's literal in some characters, so it is a separate HashMap key
     * with its own cache entry.
     */
    public static String getKeyMaterialFour() {
        return getSharedInstance()
                .getCachedString("830A001479D8F267A13139B4824367A41F823B3D5C7CCBFE35596895D8D75774F604FBD114C824E8A9F3852B69564CE668192B3442540365325D2FDEE074C30C");
    }

    public static String getRequestIdLogFormat() {
        return getSharedInstance().getCachedString("Request Id: %d\n");
    }

    public static String getSerialNumberKey() {
        return getSharedInstance().getCachedString("serialNumber");
    }

    public static String getInstanceIdKey() {
        return getSharedInstance().getCachedString("instanceID");
    }

    public static String getIvrParametersKey() {
        return getSharedInstance().getCachedString("IVRParameters");
    }

    public static String getKeyMaterialFive() {
        return getSharedInstance().getCachedString("7C71FA8AE92FB346949047CCEFDE0B48");
    }

    public static String getStatusCodeLogFormat() {
        return getSharedInstance().getCachedString("Status code: %d\n");
    }

    public static String getOtpsKey() {
        return getSharedInstance().getCachedString("otps");
    }

    public static String getInstanceStatusKey() {
        return getSharedInstance().getCachedString("instanceStatus");
    }

    public static String getPauseKey() {
        return getSharedInstance().getCachedString("pause");
    }

    /**
     * Differs from both getKeyMaterialTwo and getKeyMaterialFour in some characters, so it gets a
     * third distinct cache entry.
     */
    public static String getKeyMaterialSix() {
        return getSharedInstance()
                .getCachedString("830A005979D8F267A13139B2824367A41F823B3D5C7CCBFE35596895D8D75774F604FBD114C824E8A9F3852B69564CE668192B3442540365325D2FDEE074C30C");
    }

    /**
     * One %s slot: String.format with "X" gives "VDSXDPNotificationHolderSettings".
     */
    public static String getNotificationHolderSettingsNameFormat() {
        return getSharedInstance().getCachedString("VDS%sDPNotificationHolderSettings");
    }

    /**
     * With 3 as the argument, String.format gives "<DTF3>". getDtfCloseTagFormat produces the
     * matching "</DTF3>".
     */
    public static String getDtfOpenTagFormat() {
        return getSharedInstance().getCachedString("<DTF%d>");
    }

    public static String getInstanceTypeKey() {
        return getSharedInstance().getCachedString("instanceType");
    }

    public static String getPostdKey() {
        return getSharedInstance().getCachedString("postd");
    }

    public static String getKeyMaterialSeven() {
        return getSharedInstance().getCachedString("465E06B76E7576B792165C4664AFA92A");
    }

    /**
     * Full message text returned exactly as written, with no format slots.
     */
    public static String getNotificationHolderIterationError() {
        return getSharedInstance().getCachedString("NotificationHolder iteration must be greater then 0");
    }

    /**
     * Ends mid-tag, without a number or closing '>', so it is a prefix rather than a complete tag.
     * getDtfOpenTag is the same prefix without the QRCode element.
     */
    public static String getQrCodeDtfOpenTag() {
        return getSharedInstance().getCachedString("<QRCode><DTF");
    }

    public static String getPassProtectedFlag() {
        return getSharedInstance().getCachedString("passProtected");
    }

    public static String getLicenseActivationKey() {
        return getSharedInstance().getCachedString("LicenseActivation");
    }

    public static String getDpAppContextKey() {
        return getSharedInstance().getCachedString("dpAppContext");
    }

    public static String getActionNameKey() {
        return getSharedInstance().getCachedString("action");
    }

    public static String getDtfOpenTag() {
        return getSharedInstance().getCachedString("<DTF");
    }

    public static String getPostActivationCryptoApplicationIndexKey() {
        return getSharedInstance().getCachedString("postActivationCryptoApplicationIndex");
    }

    public static String getLicenseActivationMessageIvKey() {
        return getSharedInstance().getCachedString("licenseActivationMessageIV");
    }

    /**
     * The literal is returned with exactly the spelling shown. Any key written through this getter
     * only matches lookups that use the same characters.
     */
    public static String getCurrentInstanceIdKey() {
        return getSharedInstance().getCachedString("crrntInstaceId");
    }

    public static String getNotificationRegistrationKey() {
        return getSharedInstance().getCachedString("notificationRegistration");
    }

    public static String getDtfCloseTagFormat() {
        return getSharedInstance().getCachedString("</DTF%d>");
    }

    public static String getProtectionTypeField() {
        return getSharedInstance().getCachedString("protectionType");
    }

    public static String getMessageKey() {
        return getSharedInstance().getCachedString("message");
    }

    public static String getCurrentStorageIdKey() {
        return getSharedInstance().getCachedString("crrntStorageId");
    }

    public static String getSequenceNumberKey() {
        return getSharedInstance().getCachedString("sequenceNumber");
    }

    /**
     * Upper-case status names such as this one and getParsingSuccessKey are compared
     * case-sensitively by any equals or HashMap use.
     */
    public static String getParsingErrorKey() {
        return getSharedInstance().getCachedString("PARSING_ERROR");
    }

    public static String getSaltValueKey() {
        return getSharedInstance().getCachedString("salt");
    }

    public static String getNoncesKey() {
        return getSharedInstance().getCachedString("nonces");
    }

    public static String getNotificationsKey() {
        return getSharedInstance().getCachedString("notifications");
    }

    public static String getSerialNumberField() {
        return getSharedInstance().getCachedString("serialNumber");
    }

    public static String getParsingSuccessKey() {
        return getSharedInstance().getCachedString("PARSING_SUCCESS");
    }

    public static String getStaticVectorKey() {
        return getSharedInstance().getCachedString("staticVector");
    }

    public static String getPastTransactionsKey() {
        return getSharedInstance().getCachedString("PastTransactions");
    }

    public static String getUserProtectionKey() {
        return getSharedInstance().getCachedString("userProtection");
    }

    public static String getVascoNotificationIdentifierKey() {
        return getSharedInstance().getCachedString("vascoNotificationIdentifier");
    }

    public static String getTypeCredentialsKey() {
        return getSharedInstance().getCachedString("TYPE_CREDENTIALS");
    }

    public static String getStorageIdKey() {
        return getSharedInstance().getCachedString("storageID");
    }

    public static String getPendingTransactionsKey() {
        return getSharedInstance().getCachedString("PendingTransactions");
    }

    /**
     * Returns the digit as a String, not an int. Comparing it with a number needs Integer.parseInt
     * or a string comparison.
     */
    public static String getNumberThree() {
        return getSharedInstance().getCachedString("3");
    }

    public static String getDefaultKey() {
        return getSharedInstance().getCachedString("default");
    }

    public static String getTypeScanAndSignKey() {
        return getSharedInstance().getCachedString("TYPE_SCAN_AND_SIGN");
    }

    public static String getVersionKey() {
        return getSharedInstance().getCachedString("version");
    }

    public static String getRetCodeKey() {
        return getSharedInstance().getCachedString("retCode");
    }

    public static String getNumberFour() {
        return getSharedInstance().getCachedString("4");
    }

    public static String getCategListKey() {
        return getSharedInstance().getCachedString("categList");
    }

    public static String getTypeScDeactivationKey() {
        return getSharedInstance().getCachedString("TYPE_SC_DEACTIVATION");
    }

    /**
     * A single literal with no format slot, unlike the VDS%s patterns, so it always yields the
     * same fixed name.
     */
    public static String getDigipassStorageNameKey() {
        return getSharedInstance().getCachedString("VDSDigipassStorage");
    }

    public static String getServerPublicKeyKey() {
        return getSharedInstance().getCachedString("serverPublicKey");
    }

    public static String getNumberOne() {
        return getSharedInstance().getCachedString("1");
    }

    public static String getCategNameKey() {
        return getSharedInstance().getCachedString("categName");
    }

    public static String getTypeScInformationMessageKey() {
        return getSharedInstance().getCachedString("TYPE_SC_INFORMATION_MESSAGE");
    }

    /**
     * One of the alignment words, together with getLeftKey and getRightKey, each returned as plain
     * lower-case text.
     */
    public static String getCenterKey() {
        return getSharedInstance().getCachedString("center");
    }

    public static String getServerTimeKey() {
        return getSharedInstance().getCachedString("serverTime");
    }

    public static String getNumberTwo() {
        return getSharedInstance().getCachedString("2");
    }

    public static String getIncomingNotifsKey() {
        return getSharedInstance().getCachedString("incomingNotifs");
    }

    public static String getTypeScInstanceActivationKey() {
        return getSharedInstance().getCachedString("TYPE_SC_INSTANCE_ACTIVATION");
    }

    public static String getLeftKey() {
        return getSharedInstance().getCachedString("left");
    }

    public static String getTransactionKey() {
        return getSharedInstance().getCachedString("Transaction");
    }

    public static String getNumberZero() {
        return getSharedInstance().getCachedString("0");
    }

    public static String getLastSentDateKey() {
        return getSharedInstance().getCachedString("lastSentDate");
    }

    public static String getTypeScLicenseActivationKey() {
        return getSharedInstance().getCachedString("TYPE_SC_LICENSE_ACTIVATION");
    }

    public static String getRightKey() {
        return getSharedInstance().getCachedString("right");
    }

    public static String getIdentifierKey() {
        return getSharedInstance().getCachedString("identifier");
    }

    public static String getNumberFive() {
        return getSharedInstance().getCachedString("5");
    }

    public static String getNotifHolderKey() {
        return getSharedInstance().getCachedString("notifHolder");
    }

    public static String getTypeScResponseKey() {
        return getSharedInstance().getCachedString("TYPE_SC_RESPONSE");
    }

    public static String getProtocolNotDp4MobileError() {
        return getSharedInstance().getCachedString("Protocol is not DP4Mobile");
    }

    public static String getNameKey() {
        return getSharedInstance().getCachedString("name");
    }

    /**
     * Both slots are %d, so String.format with 12 and 4 gives "ErrorCode=12, causeErrorCode=4".
     * getErrorCodeThrowableFormat adds a third, %s slot.
     */
    public static String getErrorCodeFormat() {
        return getSharedInstance().getCachedString("ErrorCode=%d, causeErrorCode=%d");
    }

    public static String getUseNotificationKey() {
        return getSharedInstance().getCachedString("useNotification");
    }

    public static String getTypeScTransactionKey() {
        return getSharedInstance().getCachedString("TYPE_SC_TRANSACTION");
    }

    /**
     * Takes a %d and then two %s slots. With 0, "ok" and "t", String.format gives "DP4MobileParser
     * response, retCode: 0, message: ok, serverTime: t".
     */
    public static String getParserResponseFormat() {
        return getSharedInstance().getCachedString("DP4MobileParser response, retCode: %d, message: %s, serverTime: %s");
    }

    public static String getProcessingDateKey() {
        return getSharedInstance().getCachedString("processingDate");
    }

    /**
     * Argument order must be two integers and then one object. Swapping them puts a String in a %d
     * slot, and String.format throws.
     */
    public static String getErrorCodeThrowableFormat() {
        return getSharedInstance().getCachedString("ErrorCode=%d, causeErrorCode=%d, Throwable message %s");
    }

    public static String getNotifIdentifierKey() {
        return getSharedInstance().getCachedString("notifIdentifier");
    }

    /**
     * Upper-case TYPE_ names like this one and the TYPE_SC_ getters are each distinct literals, so
     * each gets its own cache entry.
     */
    public static String getTypeUnknownKey() {
        return getSharedInstance().getCachedString("TYPE_UNKNOWN");
    }

    /**
     * The text "true", which Boolean.parseBoolean turns into true. It is a String, not a boolean.
     */
    public static String getTrueLiteral() {
        return getSharedInstance().getCachedString("true");
    }

    public static String getProtectionTypeKey() {
        return getSharedInstance().getCachedString("protectionType");
    }

    public static String getDigipassHolderKeyName() {
        return getSharedInstance().getCachedString("digipassHolderKey");
    }

    public static String getEqualsSeparator() {
        return getSharedInstance().getCachedString("=");
    }

    public static String getTypeXmlDtfsKey() {
        return getSharedInstance().getCachedString("TYPE_XML_DTFS");
    }

    /**
     * Returns the argument untouched: the literals are plain, so every getter yields its literal
     * exactly as written.
     */
    protected String decryptString(String encrypted) {
        // A null argument would come back as null, but the getters here only ever pass non-null
        // literals.
        return encrypted;
    }

    // Decodes each string once and serves later requests from the cache.
    protected String getCachedString(String source) {
        String result;
        // The lookup key is the literal itself, so getters that pass equal literals share one
        // entry, and the map holds at most one entry per distinct literal.
        if (decryptedStrings.containsKey(source)) {
            result = decryptedStrings.get(source);
        } else {
            // On a miss the literal goes through decryptString. With its identity body the stored
            // value equals the key; for example, "GET" is stored under "GET".
            result = decryptString(source);
            // Storing the result lets the next call with the same literal skip decryptString.
            // Entries are never removed, so the map only grows, up to the number of distinct
            // literals in this class.
            decryptedStrings.put(source, result);
        }
        return result;
    }
}
