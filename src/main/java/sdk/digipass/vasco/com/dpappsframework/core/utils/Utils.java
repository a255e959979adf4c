/*
 * An empty class with only a public no-argument constructor.
 */
package sdk.digipass.vasco.com.dpappsframework.core.utils;

public class Utils {
    public Utils() {
    }
}
