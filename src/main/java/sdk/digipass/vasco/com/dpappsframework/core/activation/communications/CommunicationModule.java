package sdk.digipass.vasco.com.dpappsframework.core.activation.communications;

/**
 * Common type of the communication modules.
 *
 */
public interface CommunicationModule {

}
