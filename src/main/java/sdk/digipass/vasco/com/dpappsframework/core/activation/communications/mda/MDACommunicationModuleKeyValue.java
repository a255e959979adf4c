/*
 * Keeps the DP4Mobile module's keys and separator but parses messages with a key-value parser.
 */
package sdk.digipass.vasco.com.dpappsframework.core.activation.communications.mda;

import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.keyvalue.KeyValueParser;

/**
 * Communication Module using
 * {@literal sdk.digipass.vasco.com.dpappsframework.core.network.protocol.keyvalue.KeyValueParser}
 * as its parser.
 *
 */
public class MDACommunicationModuleKeyValue extends MDACommunicationModuleDPMobile {

    public MDACommunicationModuleKeyValue() {
        // Runs after the superclass field initializer, replacing its default DP4Mobile parser.
        parser = new KeyValueParser();
    }

}
