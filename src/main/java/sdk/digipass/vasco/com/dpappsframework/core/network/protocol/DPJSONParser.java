package sdk.digipass.vasco.com.dpappsframework.core.network.protocol;

/**
 * Json parser interface
 */
public interface DPJSONParser extends DPNetworkParser {
}
