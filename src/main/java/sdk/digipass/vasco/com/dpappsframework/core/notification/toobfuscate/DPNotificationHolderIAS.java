/*
 * Notification holder for the IAS settings: it loads the shared state through the base
 * constructor, then keeps the conf's protocol version.
 */
package sdk.digipass.vasco.com.dpappsframework.core.notification.toobfuscate;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.notification.configuration.DPNotificationHolderIASConf;

public class DPNotificationHolderIAS
  extends DPNotificationHolderAbstract
{
  private int protocolVersion;
  
  /**
   * Skips the conf handling and loads no stored state.
   */
  protected DPNotificationHolderIAS() {}
  
  public DPNotificationHolderIAS(DPNotificationHolderIASConf conf)
    throws DPAPPSFrameworkException
  {
    super(conf);
    setProtocolVersion(conf.getProtocolVersion());
  }

  public void setProtocolVersion(int protocolVersion) {
    this.protocolVersion = protocolVersion;
  }
}
