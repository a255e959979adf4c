/*
 * Notification holder for the legacy settings. Field initializers set the action key, the action
 * value and the sequence, serial and identifier key names from XStrings defaults. The conf
 * constructor then loads stored state through the base class and overrides each default that the
 * conf supplies as non-null. It also holds header and parameter collections that start empty.
 */
package sdk.digipass.vasco.com.dpappsframework.core.notification.toobfuscate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.network.DPNetworkHeader;
import sdk.digipass.vasco.com.dpappsframework.core.notification.configuration.DPNotificationHolderLegacyConf;

public class DPNotificationHolderLegacy
  extends DPNotificationHolderAbstract
{
  protected String actionKey = NotificationKeys.actionKeyDefault;
  protected String actionValue = NotificationKeys.actionValueDefault;
  protected List<DPNetworkHeader> headers = new ArrayList<>();
  protected Map<String, Object> parameters = new HashMap<>();
  protected String sequenceNumberKey = NotificationKeys.sequenceNumberKeyDefault;
  protected String serialNumberKey = NotificationKeys.serialNumberKeyDefault;
  protected String vascoNotificationIdentifierKey = NotificationKeys.vascoNotificationIdentifierKeyDefault;
  
  /**
   * Keeps all defaults and loads no stored state.
   */
  protected DPNotificationHolderLegacy()
  {
  }
  
  public DPNotificationHolderLegacy(DPNotificationHolderLegacyConf conf)
    throws DPAPPSFrameworkException
  {
    // super runs first, so stored state is loaded before any key override; loading does not read
    // these key fields.
    super(conf);
    // Null means keep the default; an empty string is not null and does replace it.
    if (conf.getActionKey() != null) {
      setActionKey(conf.getActionKey());
    }
    if (conf.getActionValue() != null) {
      setActionValue(conf.getActionValue());
    }
    if (conf.getSerialNumberKey() != null) {
      setSerialNumberKey(conf.getSerialNumberKey());
    }
    if (conf.getSequenceNumberKey() != null) {
      setSequenceNumberKey(conf.getSequenceNumberKey());
    }
    if (conf.getVascoNotificationIdentifierKey() != null) {
      setVascoNotificationIdentifierKey(conf.getVascoNotificationIdentifierKey());
    }
  }
  

  public void setActionKey(String actionKey)
  {
    this.actionKey = actionKey;
  }
  
  public void setActionValue(String actionValue)
  {
    this.actionValue = actionValue;
  }
  
  public void setSequenceNumberKey(String sequenceNumberKey)
  {
    this.sequenceNumberKey = sequenceNumberKey;
  }
  
  public void setSerialNumberKey(String serialNumberKey)
  {
    this.serialNumberKey = serialNumberKey;
  }
  
  public void setVascoNotificationIdentifierKey(String vascoNotificationIdentifierKey)
  {
    this.vascoNotificationIdentifierKey = vascoNotificationIdentifierKey;
  }
  
  /**
   * The defaults live in a nested class, so they are read from XStrings once, when the first
   * holder's field initializers touch this class.
   */
  private static class NotificationKeys
  {
    protected static final String actionKeyDefault = XStrings.getActionKey();
    protected static final String actionValueDefault = XStrings.getNotificationRegistrationKey();
    protected static final String sequenceNumberKeyDefault = XStrings.getSequenceNumberKey();
    protected static final String serialNumberKeyDefault = XStrings.getSerialNumberField();
    protected static final String vascoNotificationIdentifierKeyDefault = XStrings.getVascoNotificationIdentifierKey();
  }
}
