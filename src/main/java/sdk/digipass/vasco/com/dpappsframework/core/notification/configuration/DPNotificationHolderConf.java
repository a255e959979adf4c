/*
 * Mutable settings object that DPNotificationHolderFactory validates and adjusts, and that
 * DPNotificationHolderAbstract reads in its constructor. The setters return this so calls can be
 * chained, but they are typed as the base class, so a chain loses the subclass type. The network
 * conf, parser, formatter and authorization delegate have getters but no setters here, so only
 * subclasses or same-package code can assign those protected fields.
 */
package sdk.digipass.vasco.com.dpappsframework.core.notification.configuration;

import sdk.digipass.vasco.com.dpappsframework.core.network.BaseNetworkConf;
import sdk.digipass.vasco.com.dpappsframework.core.network.DPAuthorizationHeaderDelegate;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.DPNetworkParser;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.DPNetworkRequestFormatter;

public abstract class DPNotificationHolderConf
{
  protected DPAuthorizationHeaderDelegate authorizationHeaderDelegate;
  /**
   * When this is null or empty, the factory fills it in from the holder name before the holder is
   * built.
   */
  protected String fileName;
  protected String holderName;
  /**
   * Must be greater than zero, because the factory rejects 0 and negative values with
   * IllegalArgumentException.
   */
  protected int iterationCount;
  protected BaseNetworkConf networkConf;
  protected DPNetworkParser parser;
  protected DPNetworkRequestFormatter requestFormatter;
  /**
   * The factory overwrites this with a value derived from the notification identifier and the
   * original salt, so reading it after create returns the derived value.
   */
  protected String salt;
  /**
   * Required by the factory, which also uses it to derive the salt.
   */
  protected String vascoNotificationIdentifier;
  
  public DPAuthorizationHeaderDelegate getAuthorizationHeaderDelegate()
  {
    return this.authorizationHeaderDelegate;
  }
  
  public BaseNetworkConf getNetworkConf()
  {
    return this.networkConf;
  }
  
  public DPNetworkRequestFormatter getRequestFormatter()
  {
    return this.requestFormatter;
  }
  
  public DPNetworkParser getParser()
  {
    return this.parser;
  }
  
  public String getFileName()
  {
    return this.fileName;
  }
  
  public String getHolderName()
  {
    return this.holderName;
  }
  
  public String getSalt()
  {
    return this.salt;
  }
  
  public String getVascoNotificationIdentifier()
  {
    return this.vascoNotificationIdentifier;
  }
  
  public int getIterationCount()
  {
    return this.iterationCount;
  }
  
  public DPNotificationHolderConf setFileName(String fileName)
  {
    this.fileName = fileName;
    return this;
  }
  
  public DPNotificationHolderConf setHolderName(String holderName)
  {
    this.holderName = holderName;
    return this;
  }
  
  public DPNotificationHolderConf setIterationCount(int iterationCount)
  {
    this.iterationCount = iterationCount;
    return this;
  }
  
  public DPNotificationHolderConf setSalt(String salt)
  {
    this.salt = salt;
    return this;
  }
  
  public DPNotificationHolderConf setVascoNotificationIdentifier(String vascoNotificationIdentifier)
  {
    this.vascoNotificationIdentifier = vascoNotificationIdentifier;
    return this;
  }
}
