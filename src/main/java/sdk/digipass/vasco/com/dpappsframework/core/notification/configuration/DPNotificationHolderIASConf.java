/*
 * IAS settings: the base settings plus a protocol version that the IAS holder copies at
 * construction.
 */
package sdk.digipass.vasco.com.dpappsframework.core.notification.configuration;

public class DPNotificationHolderIASConf
  extends DPNotificationHolderConf
{
  private int protocolVersion;
  
  public int getProtocolVersion()
  {
    return this.protocolVersion;
  }
}
