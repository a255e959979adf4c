/*
 * Subclass of MDAOnlineDPMobileAbstract that adds only a private TAG constant. Everything else,
 * including reset, is inherited.
 */
package sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.online.dp4mobile;

public class MDAOnlineDPMobileDSAPP extends MDAOnlineDPMobileAbstract {
    
    private static final String TAG = "sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.online.dp4mobile.MDAOnlineDPMobileDSAPP";
    
}
