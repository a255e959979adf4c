/*
 * Base JSONFormatter for this protocol family; its fields hold key names, not values, and
 * subclasses add their own. The version and gateway-id keys are read from XStrings when the nested
 * holder is first used.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network.protocol.vasco.ias.formatter;

import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.json.JSONFormatter;

public class IasFormatter extends JSONFormatter
{
    protected String version = IasFormatterKeys.VERSION_KEY;
    protected String digipassGatewayId = IasFormatterKeys.DIGIPASS_GATEWAY_ID_KEY;

    private static class IasFormatterKeys
    {
        public static final String VERSION_KEY = XStrings.getVersionKey();
        public static final String DIGIPASS_GATEWAY_ID_KEY = XStrings.getDpGatewayIdKey();
    }
}
