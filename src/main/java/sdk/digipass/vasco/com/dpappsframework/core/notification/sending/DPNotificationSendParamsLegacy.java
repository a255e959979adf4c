package sdk.digipass.vasco.com.dpappsframework.core.notification.sending;

/**
 * Legacy variant of the send parameters, adding no members.
 */
public class DPNotificationSendParamsLegacy
  extends DPNotificationSendParams
{}
