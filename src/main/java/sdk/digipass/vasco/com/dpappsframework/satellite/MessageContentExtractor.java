/*
 * Classifies message text and pulls secure-message content from it. parseMessage returns a
 * MessageContent: hex text that decodes to a tagged document is split into numbered DTF parts,
 * otherwise OtpFacade.parseParams is tried and its digits field picks a message type.
 * extractPayload parses the same way but returns a PIN code or the Digipass's processing result.
 * Both need isValidResult to pass, which requires a zero result code and a ten-character serial of
 * three letters then digits.
 */
package sdk.digipass.vasco.com.dpappsframework.satellite;

import app.crypto.CryptoUtils;
import app.tlv.CallParams;
import otp.api.OtpFacade;
import otp.result.ParamsResult;

import java.util.ArrayList;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.digipass.Digipass;
import sdk.digipass.vasco.com.dpappsframework.core.utils.TextUtils;

public class MessageContentExtractor {
    public static final int SERIAL_NUMBER_LENGTH = 10;

    public MessageContentExtractor() {
    }

    /**
     * Returns null when the parse is invalid, digits is neither 2 nor 3, a PIN is required but no
     * Digipass is given, or processSecureMessage throws DPAPPSFrameworkException, which is
     * swallowed. With no PIN required, pinCode is returned directly.
     */
    public static String extractPayload(Digipass mobileDigipass, String payload) {
        String rv = null;
        ParamsResult result = OtpFacade.parseParams(payload);

        try {
            if(isValidResult(result) && hasSupportedType(result)) {
                if(!result.getParams().pinRequired) {
                    rv = result.getParams().pinCode;
                } else if(mobileDigipass != null) {
                    rv = mobileDigipass.processSecureMessage(result.getParams());
                }
            }
        } catch (DPAPPSFrameworkException e) {
        }

        return rv;
    }

    protected static boolean hasSupportedType(ParamsResult result) {
        byte type = result.getParams().digits;
        // parseMessage maps these two digits values to transaction and deactivation.
        return type == 3 || type == 2;
    }

    protected static boolean isValidResult(ParamsResult result) {
        if(result.getCode() != 0) {
            return false;
        } else if(!isValidSerial(result.getParams().serialNumber)) {
            return false;
        } else {
            return true;
        }
    }

    private static boolean hasAlphaPrefix(String s) {
        // isValidSerial checks the length first, so substring(0, 3) never runs on a shorter
        // string.
        return TextUtils.isNullOrEmpty(s)?false:TextUtils.isAlpha(s.substring(0, 3));
    }

    private static boolean hasSerialLength(String s) {
        return TextUtils.isNullOrEmpty(s)?false:s.length() == 10;
    }

    private static boolean hasNumericSuffix(String s) {
        return TextUtils.isNullOrEmpty(s)?false:TextUtils.isNumeric(s.substring(3));
    }

    private static boolean isValidSerial(String serialNumber) {
        // The length check comes before the prefix and suffix checks that take substrings.
        // Example: "ABC1234567" passes, "AB12345678" fails on its prefix, "ABC123" fails on
        // length.
        if(TextUtils.isNullOrEmpty(serialNumber)) {
            return false;
        } else if(!hasSerialLength(serialNumber)) {
            return false;
        } else if(!hasAlphaPrefix(serialNumber)) {
            return false;
        } else if(!hasNumericSuffix(serialNumber)) {
            return false;
        } else {
            return true;
        }
    }

    public static MessageContentExtractor.MessageContent parseMessage(String message) {
        // Starts as unknown type with parsing-error status and the raw message, so every early
        // return reports failure.
        MessageContentExtractor.MessageContent rv = new MessageContentExtractor.MessageContent(MessageContentExtractor.MessageContent.TYPE_UNKNOWN, MessageContentExtractor.MessageContent.PARSING_ERROR, message);
        if(TextUtils.isNullOrEmpty(message)) {
            return rv;
        } else {
            String trimmedMessage = message.trim();
            String decodedQRCodeMessage = "";
            if(CryptoUtils.isHexString(trimmedMessage)) {
                // Hex text becomes bytes read with the platform default charset; non-hex text
                // leaves decodedQRCodeMessage empty and falls to the OTP parse.
                decodedQRCodeMessage = new String(CryptoUtils.hexStringToBytes(trimmedMessage));
            }

            String MULTI_QR_CODE_START_PATTERN = XStrings.getQrCodeDtfOpenTag();
            String DTF_PREFIX = XStrings.getDtfOpenTag();
            if(!decodedQRCodeMessage.isEmpty() && (decodedQRCodeMessage.startsWith(MULTI_QR_CODE_START_PATTERN) || decodedQRCodeMessage.startsWith(DTF_PREFIX))) {
                ArrayList parts = new ArrayList();
                String dtfOpenTagFormat = XStrings.getDtfOpenTagFormat();
                String dtfCloseTagFormat = XStrings.getDtfCloseTagFormat();
                int index = 1;
                String startTag = String.format(dtfOpenTagFormat, new Object[]{Integer.valueOf(index)});
                String closeTag = String.format(dtfCloseTagFormat, new Object[]{Integer.valueOf(index)});

                // Walks numbered tags from 1 upward and stops at the first index whose open tag is
                // absent, so a gap in numbering drops later parts. Each part runs from the first
                // matching open tag to its close tag, or to the end if none. String.split treats
                // the tags as regular expressions.
                while(decodedQRCodeMessage.split(startTag).length > 1) {
                    String dtf = decodedQRCodeMessage.split(startTag)[1].split(closeTag)[0];
                    parts.add(dtf);
                    ++index;
                    startTag = String.format(dtfOpenTagFormat, new Object[]{Integer.valueOf(index)});
                    closeTag = String.format(dtfCloseTagFormat, new Object[]{Integer.valueOf(index)});
                }

                String[] partArray = new String[parts.size()];
                rv.parts = (String[])parts.toArray(partArray);
                rv.type = MessageContentExtractor.MessageContent.TYPE_XML_DTFS;
                rv.status = MessageContentExtractor.MessageContent.PARSING_SUCCESS;
                rv.decodedText = decodedQRCodeMessage;
            } else {
                // The untrimmed message is parsed here.
                ParamsResult result = OtpFacade.parseParams(message);
                if(isValidResult(result)) {
                    CallParams content = result.getParams();
                    // Set before the type is known, so the serial stays set even when an unknown
                    // digits value returns with the error status.
                    rv.payload = content.serialNumber;
                    // digits mapping: 1 instance activation, 0 license activation, 2 deactivation,
                    // 36 information message, 3 transaction, 4 response.
                    if(content.digits == 1) {
                        rv.type = MessageContentExtractor.MessageContent.TYPE_SC_INSTANCE_ACTIVATION;
                    } else if(content.digits == 0) {
                        rv.type = MessageContentExtractor.MessageContent.TYPE_SC_LICENSE_ACTIVATION;
                    } else if(content.digits == 2) {
                        rv.type = MessageContentExtractor.MessageContent.TYPE_SC_DEACTIVATION;
                    } else if(content.digits == 36) {
                        rv.type = MessageContentExtractor.MessageContent.TYPE_SC_INFORMATION_MESSAGE;
                    } else if(content.digits == 3) {
                        rv.type = MessageContentExtractor.MessageContent.TYPE_SC_TRANSACTION;
                    } else {
                        if(content.digits != 4) {
                            return rv;
                        }

                        rv.type = MessageContentExtractor.MessageContent.TYPE_SC_RESPONSE;
                    }

                    rv.status = MessageContentExtractor.MessageContent.PARSING_SUCCESS;
                }
            }

            return rv;
        }
    }

    /**
     * Result of parseMessage; its fields are package-private and filled directly by
     * MessageContentExtractor, which stores the constants below in type and status.
     */
    public static class MessageContent {
        public static final String TYPE_XML_DTFS = XStrings.getTypeXmlDtfsKey();
        public static final String TYPE_SCAN_AND_SIGN = XStrings.getTypeScanAndSignKey();
        public static final String TYPE_SC_LICENSE_ACTIVATION = XStrings.getTypeScLicenseActivationKey();
        public static final String TYPE_SC_INSTANCE_ACTIVATION = XStrings.getTypeScInstanceActivationKey();
        public static final String TYPE_SC_TRANSACTION = XStrings.getTypeScTransactionKey();
        public static final String TYPE_SC_DEACTIVATION = XStrings.getTypeScDeactivationKey();
        public static final String TYPE_SC_INFORMATION_MESSAGE = XStrings.getTypeScInformationMessageKey();
        public static final String TYPE_SC_RESPONSE = XStrings.getTypeScResponseKey();
        public static final String TYPE_CREDENTIALS = XStrings.getTypeCredentialsKey();
        public static final String TYPE_UNKNOWN = XStrings.getTypeUnknownKey();
        public static final String PARSING_ERROR = XStrings.getParsingErrorKey();
        public static final String PARSING_SUCCESS = XStrings.getParsingSuccessKey();
        String type;
        String status;
        String rawMessage;
        String[] parts;
        String decodedText;
        String payload;

        public MessageContent(String type, String status, String message) {
            this.type = type;
            this.status = status;
            this.rawMessage = message;
            // parts starts as an empty array rather than null; decodedText and payload start null.
            this.parts = new String[0];
            this.decodedText = null;
            this.payload = null;
        }

        /**
         * Returns the internal array itself, so caller changes show in this object.
         */
        public String[] getParts() {
            return this.parts;
        }

        public String getType() {
            return this.type;
        }

        public String getPayload() {
            return this.payload;
        }

    }
}
