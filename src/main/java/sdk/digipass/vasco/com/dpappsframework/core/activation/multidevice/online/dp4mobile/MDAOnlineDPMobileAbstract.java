/*
 * Adds nothing to MDAOnlineAbstract and so inherits its fields and its reset method unchanged.
 */
package sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.online.dp4mobile;

import sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.online.MDAOnlineAbstract;

public class MDAOnlineDPMobileAbstract extends MDAOnlineAbstract {

}
