/*
 * Central list of analytics event names plus one helper that reports an event. Callers pass one of
 * these constants to logEvent, which sends it to the monitoring agent as a metric with a fixed
 * value and writes it to the debug log. The constants are plain strings grouped by prefix per app
 * area, and logEvent does not check that its argument is one of them.
 */
package com.db.pbc.phototan.db.utils;

import libs.monitoring.agent.runtime.Instrumentation;
import timber.log.Timber;

public final class AnalyticsEvents {
    /**
     * Each value is the exact metric name reported, so changing a string changes the name the
     * events arrive under; keep values unique, since two constants with one value would report as
     * the same event.
     */
    public static final String ACTIVATE_PHOTOTAN_ACTIVATE_BUTTON = "ActivatePhototanActivateButton";
    public static final String ACTIVATE_PHOTOTAN_CONFIRM_ACTIVATION = "ActivatePhototanConfirmActivation";
    public static final String ACTIVATE_PHOTOTAN_SCAN_LETTER_FIRST = "ActivatePhototanScanLetterFirst";
    public static final String ACTIVATE_PHOTOTAN_SCAN_LETTER_FURTHER = "ActivatePhototanScanLetterFurther";
    public static final String ACTIVATE_PHOTOTAN_SCAN_TAN = "ActivatePhototanScanTan";
    public static final String APP_RESET_LOST_PIN = "AppResetLostPin";
    public static final String APP_RESET_PIN_INCORRECT = "AppResetPinIncorrect";
    public static final String DATA_PRIVACY_BUTTON = "DataPrivacyButton";
    public static final String DATA_PRIVACY_POPUP_IGNORE = "DataPrivacyPopupIgnore";
    public static final String DATA_PRIVACY_POPUP_READ = "DataPrivacyPopupRead";
    /**
     * Value sent with every event; being a constant 1, each logEvent call stands for one
     * occurrence of the named event.
     */
    private static final long DEFAULT_VALUE = 1L;
    public static final String HELP_NO_ACTIVATION = "HelpNoActivation";
    public static final String HELP_WITH_ACTIVATIONS = "HelpWithActivations";
    public static final String IMPRINT_BUTTON = "ImprintButton";
    public static final String LOGIN_BIOMETRIC = "LoginBiometric";
    public static final String LOGIN_PIN = "LoginPIN";
    public static final String LOGIN_PIN_INCORRECT_BACKEND = "LoginPINIncorrectBackend";
    public static final String LOGIN_PIN_INCORRECT_CHECKSUM = "LoginPINIncorrectChecksum";
    public static final String MIGRATED_PHOTOTAN_ACTIVATIONS = "MigratedPhototanActivations";
    public static final String MIGRATED_PHOTOTAN_ACTIVATIONS_ERROR = "MigratedPhototanActivationsError";
    public static final String PHOTOTAN_A2A_APPROVAL = "PhototanA2AApproval";
    public static final String PHOTOTAN_A2A_OPENING = "PhototanA2AOpening";
    public static final String PHOTOTAN_ERROR = "PhototanError";
    public static final String PHOTOTAN_SCAN = "PhototanScan";
    public static final String PIN_CHANGE_BUTTON_CLICK = "PinChangeButtonClick";
    public static final String PIN_CHANGE_SUCCESSFUL = "PinChangeSuccessful";
    public static final String PIN_SET_BIOMETRIC_ACTIVATED = "PinSetBiometricActivated";
    public static final String PIN_SET_BIOMETRIC_DEVICE_CAPABLE = "PinSetBiometricDeviceCapable";
    public static final String PIN_SET_BIOMETRIC_DEVICE_NOT_CAPABLE = "PinSetBiometricDeviceNotCapable";
    public static final String PIN_SET_BIOMETRIC_NOT_ACTIVATED = "PinSetBiometricNotActivated";
    public static final String PIN_SET_NOT_SECURE_PIN = "PinSetNotSecurePIN";
    /**
     * PUSH names cover approvals, activations and notifications; an _ERROR suffix marks the failed
     * counterpart of the same action name.
     */
    public static final String PUSH_ACTIVATIONS = "PushActivations";
    public static final String PUSH_ACTIVATIONS_ERROR = "PushActivationsError";
    public static final String PUSH_APPROVAL = "PushApproval";
    public static final String PUSH_APPROVAL_ERROR_TECHNICAL = "PushApprovalErrorTechnical";
    public static final String PUSH_APPROVAL_ERROR_TIMEOUT = "PushApprovalErrorTimeout";
    public static final String PUSH_APPROVAL_FETCH_BUTTON = "PushApprovalFetchButton";
    public static final String PUSH_APPROVAL_SUCCESSFUL = "PushApprovalSuccessful";
    public static final String PUSH_NOTIFICATION_DECLINED = "PushNotificationDeclined";
    public static final String PUSH_NOTIFICATION_GRANTED = "PushNotificationGranted";
    public static final String PUSH_NOTIFICATION_OPEN = "PushNotificationOpen";
    public static final String RATE_POPUP_IGNORE = "RatePopupIgnore";
    public static final String RATE_POPUP_REDIRECTED_TO_STORE = "RatePopupRedirectedToStore";
    /**
     * SETTINGS names come in opposite pairs, ACTIVATE/DEACTIVATE and DELETE_ONE/DELETE_ALL, one
     * name per outcome of the same setting.
     */
    public static final String SETTINGS_ACTIVATION_DELETE_ALL = "SettingsActivationDeleteAll";
    public static final String SETTINGS_ACTIVATION_DELETE_ONE = "SettingsActivationDeleteOne";
    public static final String SETTINGS_BIOMETRIC_ACTIVATE = "SettingsBiometricActivate";
    public static final String SETTINGS_BIOMETRIC_DEACTIVATE = "SettingsBiometricDeactivate";
    public static final String SETTINGS_NOTIFICATION_ACTIVATE = "SettingsNotificationActivate";
    public static final String SETTINGS_NOTIFICATION_DEACTIVATE = "SettingsNotificationDeactivate";
    public static final String VERSION_CHECK_FORCED_UPDATE_NOTIFICATION = "VersionCheckForcedUpdateNotification";

    /**
     * Reports first, then logs; the name goes unchanged to both, so null or an unknown string is
     * passed on as is.
     */
    public static void logEvent(String name) {
        Instrumentation.reportMetric(name, DEFAULT_VALUE);
        // Debug log line for local tracing only; it does not change what is reported.
        Timber.d("Event: %s", name);
    }
}
