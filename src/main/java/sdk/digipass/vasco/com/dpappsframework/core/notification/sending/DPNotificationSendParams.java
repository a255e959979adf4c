package sdk.digipass.vasco.com.dpappsframework.core.notification.sending;

/**
 * Base type for notification send parameters; it declares no members.
 */
public class DPNotificationSendParams
{}
