/*
 * Clears every field of an online multi-device activation so the object can be reused. The fields
 * hold one exchange's session, device, user and server identifiers, the challenge and nonce, three
 * response objects, request, response and extra parameter maps, and the network headers. reset
 * wipes them all before handing on to the parent reset.
 */
package sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.online;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.activation.communications.mda.MDACommunicationModule;
import sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.MultiDeviceActivation;
import sdk.digipass.vasco.com.dpappsframework.core.network.DPNetworkHeader;
import sdk.digipass.vasco.com.dpappsframework.core.network.DPNetworkResponse;

public abstract class MDAOnlineAbstract extends MultiDeviceActivation {
    
    private static final String TAG = "sdk.digipass.vasco.com.dpappsframework.core.activation.multidevice.online.MDAOnlineAbstract";
    
    public static final int DEFAULT_TIMEOUT = 30;
    protected MDACommunicationModule communicationModule;
    
    protected int statusCode;
    protected String sessionId;
    protected String deviceId;
    
    protected String userId;
    protected String serverUrl2;
    
    protected DPNetworkResponse gatewayResponse;
    protected String challenge;
    
    /**
     * These collections are created at construction and kept across resets: reset empties them but
     * does not replace them.
     */
    protected Map<String, Object> requestParams = new HashMap<String, Object>();
    protected Map<String, Object> responseParams = new HashMap<String, Object>();
    
    protected Map<String, Object> extraParams = new HashMap<String, Object>();
    protected List<DPNetworkHeader> headers = new ArrayList<DPNetworkHeader>();
    
    protected DPNetworkResponse initResponse;
    protected String nonce;
    protected String activationId;
    protected String activationKey2;
    protected DPNetworkResponse finalResponse;

    /**
     * Reset the Activation Method
     */
    
    @Override
    public void reset() {
        // Subclass state is wiped first and super.reset() runs last, so the parent resets only
        // after this level has dropped its data.
        this.communicationModule = null;
        
        this.statusCode = -1;
        // The one string from XStrings is written over every string field below. Clearing does not
        // depend on that string's content.
        String resetString = XStrings.getZeroPadding43();
        this.sessionId = resetString;
        this.deviceId = resetString;
        this.userId = resetString;
        this.serverUrl2 = resetString;
        
        // The null check matters because these maps are protected and a subclass could set them to
        // null. The isEmpty test only skips clearing a map that is already empty.
        if (this.requestParams != null && !this.requestParams.isEmpty()) {
            this.requestParams.clear();
        }
        
        // Each response is reset before it is set to null, so its contents are cleared and not
        // just dropped.
        if (this.gatewayResponse != null) {
            this.gatewayResponse.reset();
            this.gatewayResponse = null;
        }
        
        this.challenge = resetString;
        this.nonce = resetString;
        
        if (this.responseParams != null && !this.responseParams.isEmpty()) {
            this.responseParams.clear();
        }
        
        if (this.initResponse != null) {
            this.initResponse.reset();
            this.initResponse = null;
        }

        this.activationId = resetString;
        this.activationKey2 = resetString;
        if (this.extraParams != null && !this.extraParams.isEmpty()) {
            this.extraParams.clear();
        }
        if (this.headers != null && !this.headers.isEmpty()) {
            this.headers.clear();
        }
        
        if (this.finalResponse != null) {
            this.finalResponse.reset();
            this.finalResponse = null;
        }
        super.reset();
    }
    
    
}
