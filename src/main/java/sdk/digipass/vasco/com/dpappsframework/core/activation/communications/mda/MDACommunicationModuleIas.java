/*
 * Declares the same activation parameter keys and dash instance separator as the DP4Mobile module,
 * read from the same XStrings getters, and holds an IAS activation request builder in place of a
 * parser. The constants are separate copies, so changing a key in one module does not change the
 * other's.
 */
package sdk.digipass.vasco.com.dpappsframework.core.activation.communications.mda;

import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.network.requestbuilders.DPIasActivationNetworkRequestBuilder;

/**
 * Communication module for activation with IAS, holding a
 * {@literal sdk.digipass.vasco.com.dpappsframework.core.network.requestbuilders.DPIasActivationNetworkRequestBuilder}.
 *
 */
public class MDACommunicationModuleIas implements MDACommunicationModule {

    /**
     * This module has no instanceSeparator field, so this constant is its only separator.
     */
    public static final String NETWORK_INSTANCE_SEPARATOR = 
            XStrings.getDashSeparator();

    /*
     * values related to the Digipass activation parameters
     */
    public static final String NETWORK_DEVICE_CODES_PARAM = 
            XStrings.getDeviceCodesKey();

    public static final String NETWORK_SIGNATURES_PARAM = 
            XStrings.getOtpsKey();

    public static final String NETWORK_PROTECTION_TYPES_PARAM = 
            XStrings.getProtectionTypesKey();

    public static final String NETWORK_SEQUENCE_NUMBERS_PARAM = 
            XStrings.getSequenceNumbersKey();

    public static final String NETWORK_SERIAL_PARAM = 
            XStrings.getSerialNumberKey();

    public static final String NETWORK_ACTION_PARAM = 
            XStrings.getActionFieldKey();

    /**
     * The request builder 
     */
    private DPIasActivationNetworkRequestBuilder requestBuilder;
}
