package sdk.digipass.vasco.com.dpappsframework.core.activation.communications.mda;

import sdk.digipass.vasco.com.dpappsframework.core.activation.communications.CommunicationModule;

/**
 * Mobile DIGIPASS Application Communication module interface.
 */
public interface MDACommunicationModule extends CommunicationModule {
}
