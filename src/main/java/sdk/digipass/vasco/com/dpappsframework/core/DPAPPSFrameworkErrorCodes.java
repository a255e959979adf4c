/*
 * Integer error codes for the framework, grouped by component, with each group in its own negative
 * block of one hundred, such as -14800 to -14809 for networking. A code reaches callers through
 * DPAPPSFrameworkException.getErrorCode. The application context uses several of them, for example
 * -14501 when no context exists yet and -10052 for a protection type that is not enabled.
 */
package sdk.digipass.vasco.com.dpappsframework.core;

public class DPAPPSFrameworkErrorCodes {

    /* Global error codes */
    public static final int INTERNAL_ERROR = -10000;

    /* Password error codes */
    public static final int PASSWORD_CONSTRAINT_INVALID = -10040;
    /**
     * The password block has no base entry at -10000 + 40. Failures outside the two specific cases
     * fall back to the global INTERNAL_ERROR.
     */
    public static final int PASSWORD_CONSTRAINTS_INCONSISTENCY = -10041;

    /* Protection type */
    public static final int PROTECTION_TYPES_NULL_OR_EMPTY = -10051;
    /**
     * DPApplicationContext.assertProtectionType throws this in two cases: when the enabled list is
     * null or empty, and when the given type is not in the list.
     */
    public static final int PROTECTION_TYPE_NOT_ENABLED = -10052;
    /**
     * DPApplicationContext.getProtectionType throws this when no protection types are held.
     */
    public static final int PROTECTION_TYPE_NOT_MANAGED = -10053;

    /* DPApplicationContext error codes */
    public static final int DIGIPASS_APPLICATION_CONTEXT_INTERNAL_ERROR = -14500;
    /**
     * DPApplicationContext.getInstance throws this while no context has been constructed.
     */
    public static final int DIGIPASS_APPLICATION_CONTEXT_NOT_INITIALIZED = -14501;
    /**
     * Raised when the JSON saved for the context cannot be parsed during construction.
     */
    public static final int DIGIPASS_APPLICATION_CONTEXT_COULD_NOT_INITIALIZE = -14502;

    /* DigipassHolder */
    public static final int DIGIPASS_HOLDER_INTERNAL_ERROR = -14400;
    /**
     * The base code of this block, -14400, is also what DPApplicationContext.saveToStorage reports
     * when its JSON cannot be built.
     */
    public static final int DIGIPASS_HOLDER_UNKNOWN_STORAGE = -14401;
    public static final int DIGIPASS_HOLDER_DIGIPASS_INSTANCE_ALREADY_EXISTS = -14402;
    public static final int DIGIPASS_HOLDER_DIGIPASS_INSTANCE_UNKNOWN = -14403;
    public static final int DIGIPASS_HOLDER_DIFFERENT_STORAGE_ALREADY_EXISTS = -14404;
    public static final int DIGIPASS_HOLDER_COULD_NOT_INITIALIZE = -14405;

    /* DigipassStore */
    public static final int DIGIPASS_STORE_INTERNAL_ERROR = -14300;
    public static final int DIGIPASS_STORE_KEY_ERROR = -14301;
    public static final int DIGIPASS_STORE_UNKNOWN_DIGIPASS_INSTANCE = -14302;
    public static final int DIGIPASS_STORE_NOT_USABLE = -14303;

    /* DigipassInstance */
    public static final int DIGIPASS_INSTANCE_SERIALIZATION_ERROR = -14701;
    /**
     * The instance block starts at -14701 and has no -14700 entry.
     */
    public static final int DIGIPASS_INSTANCE_DESERIALIZATION_ERROR = -14702;

    /**
     * The generation block has only its base code and no specific sub-codes.
     */
    public static final int DIGIPASS_GENERATION_INTERNAL_ERROR = -14600;

    /* Client Score error codes */
    public static final int CLIENT_SCORE_INTERNAL_ERROR = -14900;
    public static final int CLIENT_SCORE_INPUT_ERROR = -14901;

    /* NetworkService error codes */
    public static final int NETWORK_INTERNAL_ERROR = -14800;
    /**
     * Network codes run in order from -14801 to -14809 below the -14800 base.
     */
    public static final int NETWORK_REQUEST_NULL = -14801;
    public static final int NETWORK_LISTENER_NULL = -14802;
    public static final int NETWORK_HANDLER_NULL = -14803;
    public static final int NETWORK_REQUEST_ON_UI_THREAD = -14804;
    public static final int NETWORK_REQUEST_TIMED_OUT = -14805;
    public static final int NETWORK_COMMUNICATION_ERROR = -14806;
    public static final int NETWORK_PARSING_ERROR = -14807;
    public static final int NETWORK_FORMATTING_ERROR = -14808;
    public static final int NETWORK_PARSING_UNKNOWN_KEY_ERROR = -14809;

    /* NotificationHolder error codes */
    public static final int NOTIFICATION_HOLDER_INTERNAL_ERROR = -15100;
    public static final int NOTIFICATION_HOLDER_CONTEXT_COULD_NOT_INITIALIZE = -15101;

    /* App2AppHolder error codes */
    public static final int APP2APP_HOLDER_INTERNAL_ERROR = -15200;
    public static final int APP2APP_HOLDER_CONTEXT_COULD_NOT_INITIALIZE = -15201;
    public static final int APP2APP_HOLDER_INCONSISTENT_DATA = -15202;

    /* TimeSynchronizer error codes */
    public static final int TIME_SYNCHRONIZER_INTERNAL_ERROR = -15300;
    public static final int TIME_SYNCHRONIZER_NETWORK_ERROR = -15301;
    public static final int TIME_SYNCHRONIZER_INCORRECT_RESPONSE_FORMAT = -15302;
    public static final int TIME_SYNCHRONIZER_PROTOCOL_ERROR = -15303;

    /* DSAPP error codes */
    public static final int DSAPP_INTERNAL_ERROR = -15400;
    public static final int DSAPP_NETWORK_ERROR = -15401;
    public static final int DSAPP_INCORRECT_RESPONSE_FORMAT = -15402;
    public static final int DSAPP_PROTOCOL_ERROR = -15403;
    public static final int DSAPP_INTEGRATION_ERROR = -15403;
	public static final int DSAPP_USER_RELATED_ERROR = -15404;
    public static final int DSAPP_ACTIVATION_REQUEST_ERROR = -15405;
    public static final int DSAPP_PARAMETER_KEY_ALREADY_PRESENT = -15406;
    public static final int DSAPP_REGISTRATION_REQUEST_ERROR = -15404;

    /* Face Recognition Service error codes */
    public static final int FACE_RECOGNITION_INTERNAL_ERROR = -15500;
    public static final int FACE_RECOGNITION_NETWORK_ERROR = -15501;

    /* Storage error codes */
    public static final int STORAGE_INTERNAL_ERROR = -24300;

    /**
     * Storage codes are not listed in numeric order and leave values unused, such as -24302,
     * -24303, -24309, -24310, -24313 and -24314. Check the whole block before adding a value.
     */
    public static final int STORAGE_STORAGE_NAME_ERROR = -24301;

    public static final int STORAGE_UNKNOWN_STORAGE = -24304;
    public static final int STORAGE_UNREADABLE_STORAGE = -24305;

    public static final int STORAGE_CONTEXT_NULL = -24306;
    public static final int STORAGE_ITERATION_COUNT_INCORRECT = -24307;
    public static final int STORAGE_KEY_ERROR = -24308;

    public static final int STORAGE_VALUE_ERROR = -24312;

    public static final int STORAGE_NOT_USABLE = -24316;
    public static final int STORAGE_INCORRECT_GETTER = -24315;
    public static final int STORAGE_UNKNOWN_KEY = -24311;

    // Device fingerprint generation error codes
    public static final int DEVICE_FINGERPRINT_GENERATION_INTERNAL_ERROR = -24400;
    /**
     * Fingerprint codes follow the storage block at -24400 and up.
     */
    public static final int DEVICE_FINGERPRINT_GENERATION_CONTEXT_NULL = -24401;
    public static final int DEVICE_FINGERPRINT_GENERATION_PERMISSION_DENIED = -24402;

    // Activation API
    public static final int ACTIVATION_INTERNAL_ERROR = -15000;
    /**
     * The activation block at -15000 lies numerically between the client score block (-14900) and
     * the notification block (-15100), even though it is listed last.
     */
    public static final int ACTIVATION_NOT_INITIALIZED = -15001;
    public static final int ACTIVATION_NETWORK_ERROR = -15002;

}
