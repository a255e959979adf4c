/*
 * Declares an empty public class with no fields or methods.
 */
package sdk.digipass.vasco.com.dpappsframework.core.digipass;

public class DigipassGenerationHolder {
}
