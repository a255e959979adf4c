/*
 * Public integer error codes from -4400 to -4402 that callers can compare error values against.
 */
package sdk.digipass.vasco.com.dpappsframework.core.internal.wrappers;

public class DeviceBindingSDKErrorCodesWrapper {

    public static final int PERMISSION_DENIED = -4402;
    public static final int CONTEXT_NULL = -4401;
    public static final int INTERNAL_ERROR = -4400;
}
