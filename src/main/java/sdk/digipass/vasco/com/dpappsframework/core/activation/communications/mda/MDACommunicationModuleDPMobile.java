/*
 * Defines the parameter keys and instance separator for activation messages and holds the parser
 * that reads them. Each new object starts with a DP4MobileParser in the protected parser field,
 * which subclasses may replace. All constant values come from XStrings getters, so their text is
 * set there and not here.
 */
package sdk.digipass.vasco.com.dpappsframework.core.activation.communications.mda;

import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.DPNetworkParser;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.vasco.dp4mobile.DP4MobileParser;

/**
 * Communication Module using
 * {@literal sdk.digipass.vasco.com.dpappsframework.core.network.protocol.vasco.dp4mobile.DP4MobileParser}
 * as its default parser.
 *
 */
public class MDACommunicationModuleDPMobile implements MDACommunicationModule {

    /**
     * Also the starting value of the protected instanceSeparator field, which a subclass may
     * assign differently per object.
     */
    public static final String NETWORK_INSTANCE_SEPARATOR = 
            XStrings.getDashSeparator();

    /*
     * values related to the Digipass activation parameters
     */
    public static final String NETWORK_DEVICE_CODES_PARAM = 
            XStrings.getDeviceCodesKey();

    /**
     * Although named for signatures, this key is read from the OTPs key getter.
     */
    public static final String NETWORK_SIGNATURES_PARAM = 
            XStrings.getOtpsKey();

    public static final String NETWORK_PROTECTION_TYPES_PARAM = 
            XStrings.getProtectionTypesKey();

    public static final String NETWORK_SEQUENCE_NUMBERS_PARAM = 
            XStrings.getSequenceNumbersKey();

    public static final String NETWORK_SERIAL_PARAM = 
            XStrings.getSerialNumberKey();

    /**
     * action parameter field key
     */
    public static final String NETWORK_ACTION_PARAM = 
            XStrings.getActionFieldKey();

    /**
     * instance separator in the message
     */
    protected String instanceSeparator = NETWORK_INSTANCE_SEPARATOR;

    /**
     * The library parser
     */
    protected DPNetworkParser parser = new DP4MobileParser();
}
