/*
 * Online multi-device activation that inherits all behaviour and reset from MDAOnlineAbstract. It
 * nests a static credentials model holding two private string identifiers and an integer version.
 */
package sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.online.ias;

import sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.online.MDAOnlineAbstract;

public class MDAOnlineIasDSAPP extends MDAOnlineAbstract {
    
    private static final String TAG = "sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.online.ias.MDAOnlineIasDSAPP";
    
    /*
     * Models
     */
    
    public static class IasActivationCredentials {
        private String registrationId;
        private String digipassGatewayId;
        private int version;
    }

    
}
