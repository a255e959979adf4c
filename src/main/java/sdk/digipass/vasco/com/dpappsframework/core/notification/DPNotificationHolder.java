/*
 * Contract for notification holders: a single switch that turns notification use on or off.
 */
package sdk.digipass.vasco.com.dpappsframework.core.notification;

public abstract interface DPNotificationHolder
{
  public abstract void setUseNotification(boolean useNotification);
}
