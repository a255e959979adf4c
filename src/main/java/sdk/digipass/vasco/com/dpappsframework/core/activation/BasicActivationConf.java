/*
 * Groups the values of a basic activation configuration: instance and storage identifiers, a salt
 * with its IV value for both the Digipass and the storage, and an iteration count.
 */
package sdk.digipass.vasco.com.dpappsframework.core.activation;

/**
 * The object represents the basic activation configuration.
 *
 */
public class BasicActivationConf {

	private String instanceID;
	
	private String storageID;
	
	private String digipassSalt;
	
	private String digipassSaltIV;
	
	
	private int iterationCount;
	
	private String storageSalt;
	
	private String storageSaltIV;
	
}
