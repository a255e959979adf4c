package sdk.digipass.vasco.com.dpappsframework.core.network.protocol;

/**
 * Key value parser interface
 */
public interface DPKeyValueParser extends DPNetworkParser {
}
