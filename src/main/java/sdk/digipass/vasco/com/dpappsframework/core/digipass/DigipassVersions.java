package sdk.digipass.vasco.com.dpappsframework.core.digipass;

/**
 * DigipassVersions is a container for static constants to store digipass version numbers
 *
 */
public final class DigipassVersions {
	
	/**
	 * Legacy version.
	 */
	public static final int VERSION_0 = 0;
	
	/**
	 * Target version.
	 */
	public static final int VERSION_1 = 1;
	
	/**
	 * Container for last available version.
	 */
	public static final int VERSION_LAST = VERSION_1;
	
	/**
	 * Prevent instantiation
	 */
	private DigipassVersions() {}
}
