package sdk.digipass.vasco.com.dpappsframework.core.notification.sending;

/**
 * IAS variant of the send parameters, adding no members.
 */
public class DPNotificationSendParamsIAS
  extends DPNotificationSendParams
{}
