/*
 * Abstract base of DSAPPHelperIAS and DSAPPHelperLegacy; it implements DSAPPSRPProvider and keeps
 * one private DSAPPListener field.
 */
package sdk.digipass.vasco.com.dpappsframework.core.dsapp;

public abstract class DSAPPHelper implements DSAPPSRPProvider {

    private DSAPPListener dsappListener;

    public interface DSAPPListener{

    }

    protected class EncryptionDataItem {

    }

}
