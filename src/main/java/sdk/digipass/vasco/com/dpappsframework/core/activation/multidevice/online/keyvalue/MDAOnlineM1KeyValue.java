/*
 * Adds nothing to MDAOnlineAbstract and so inherits its fields and reset unchanged.
 */
package sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.online.keyvalue;

import sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.online.MDAOnlineAbstract;

public class MDAOnlineM1KeyValue extends MDAOnlineAbstract {

}
