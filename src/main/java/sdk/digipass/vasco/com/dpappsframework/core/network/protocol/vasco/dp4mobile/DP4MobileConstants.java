/*
 * Alignment codes that DP4MobileParser stores on transaction items from their align attribute.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network.protocol.vasco.dp4mobile;

public class DP4MobileConstants {
	
	public static interface Align {
		int LEFT = 0x4;
		int RIGHT = 0x8;
		int CENTER = 0x1;
	}

}
