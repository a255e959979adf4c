/*
 * Subclass of MDAOnlineAbstract that adds only a private TAG constant and inherits all state and
 * reset logic.
 */
package sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.online.keyvalue;

import sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.online.MDAOnlineAbstract;

public class MDAOnlineKeyValueDSAPP extends MDAOnlineAbstract {
    
    private static final String TAG = "sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.online.keyvalue.MDAOnlineKeyValueDSAPP";
    
}
