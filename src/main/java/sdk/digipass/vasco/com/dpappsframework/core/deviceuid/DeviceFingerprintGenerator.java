/*
 * Produces a device fingerprint string from a salt by passing the salt and the application's
 * context to one shared static DeviceBindingSDKWrapper. A null result becomes a
 * DPAPPSFrameworkException. The wrapper's error code and message are read only after the null
 * return, so that order of calls must be kept. Both methods share the same wrapper instance and
 * the same code mapping.
 */
package sdk.digipass.vasco.com.dpappsframework.core.deviceuid;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.internal.wrappers.DeviceBindingSDKWrapper;

public class DeviceFingerprintGenerator {

    /**
     * A single wrapper serves both methods, and its error code and message describe its most
     * recent failed call, which is why they are read straight after the null check.
     */
    private static DeviceBindingSDKWrapper deviceBindingSDKWrapper = new DeviceBindingSDKWrapper();

    /**
     * Generates a fingerprint based on device properties and a salt.
     * @return the fingerprint
     */
    public static String generateFingerprint(String salt) throws DPAPPSFrameworkException {
        // The salt goes to the wrapper's encrypt together with the context held by the
        // DPApplicationContext singleton, and any non-null string is returned unchanged as the
        // fingerprint.
        String fp = deviceBindingSDKWrapper.encrypt(salt, DPApplicationContext.getInstance().getContext());
        if (fp != null) {
            return fp;
        }

        // map the wrapper's error code to the framework's error code
        switch (deviceBindingSDKWrapper.getErrorCode()) {
            // Wrapper code -4402 becomes framework code -24402, and -4401 becomes -24401. The
            // wrapper's message is wrapped in a plain Exception and kept as the cause.
            case -4402:
                throw new DPAPPSFrameworkException(-24402, new Exception(deviceBindingSDKWrapper.getErrorMessage()));

            case -4401:
                throw new DPAPPSFrameworkException(-24401, new Exception(deviceBindingSDKWrapper.getErrorMessage()));

            case -4400:
                throw new DPAPPSFrameworkException(-24400, new Exception(deviceBindingSDKWrapper.getErrorMessage()));

            // Any other wrapper code, for example -4399, is reported as -24400, the same framework
            // code used for -4400.
            default:
                throw new DPAPPSFrameworkException(-24400, new Exception(deviceBindingSDKWrapper.getErrorMessage()));
        }
    }

    /**
     * Follows generateFingerprint step for step, but the string comes from the wrapper's decrypt;
     * failures map to the same framework codes.
     */
    @Deprecated
    public static String generateLegacyFingerprint(String salt) throws DPAPPSFrameworkException {
        String fp = deviceBindingSDKWrapper.decrypt(salt, DPApplicationContext.getInstance().getContext());
        if (fp != null) {
            return fp;
        }

        // map the wrapper's error code to the framework's error code
        switch (deviceBindingSDKWrapper.getErrorCode()) {
            case -4402:
                throw new DPAPPSFrameworkException(-24402, new Exception(deviceBindingSDKWrapper.getErrorMessage()));

            case -4401:
                throw new DPAPPSFrameworkException(-24401, new Exception(deviceBindingSDKWrapper.getErrorMessage()));

            case -4400:
                throw new DPAPPSFrameworkException(-24400, new Exception(deviceBindingSDKWrapper.getErrorMessage()));

            default:
                throw new DPAPPSFrameworkException(-24400, new Exception(deviceBindingSDKWrapper.getErrorMessage()));
        }
    }

}
