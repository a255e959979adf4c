/*
 * Legacy settings: the base settings plus optional key names and an action value that override the
 * legacy holder's defaults. Any of them left null keeps that holder default.
 */
package sdk.digipass.vasco.com.dpappsframework.core.notification.configuration;

public class DPNotificationHolderLegacyConf
  extends DPNotificationHolderConf
{
  private String actionKey;
  private String actionValue;
  private String sequenceNumberKey;
  private String serialNumberKey;
  private String vascoNotificationIdentifierKey;
  
  public String getActionKey()
  {
    return this.actionKey;
  }
  
  public String getActionValue()
  {
    return this.actionValue;
  }
  
  public String getSequenceNumberKey()
  {
    return this.sequenceNumberKey;
  }
  
  public String getSerialNumberKey()
  {
    return this.serialNumberKey;
  }
  
  public String getVascoNotificationIdentifierKey()
  {
    return this.vascoNotificationIdentifierKey;
  }
}
