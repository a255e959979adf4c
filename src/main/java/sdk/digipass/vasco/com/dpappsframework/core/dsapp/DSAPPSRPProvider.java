/*
 * Interface with no methods; DSAPPHelper implements it.
 */
package sdk.digipass.vasco.com.dpappsframework.core.dsapp;

public interface DSAPPSRPProvider {

}
