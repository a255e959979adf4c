/*
 * DSAPPHelper subclass that declares a log tag and two string maps of extra parameters, one for
 * registration requests and one for activation requests.
 */
package sdk.digipass.vasco.com.dpappsframework.core.dsapp;

import java.util.Map;

public class DSAPPHelperLegacy extends DSAPPHelper {
    
    private String TAG;
    private Map<String, String> registrationRequestExtraParams;
    private Map<String, String> activationRequestExtraParams;

}
