/*
 * Describes one HTTP call for DPNetworkConnection: method, URL, parameters, headers, a timeout in
 * seconds, the parser for the answer, the formatter for the outgoing data and an optional
 * Authorization header source. The public constructor passes defaults to initialize: an empty
 * HashMap and ArrayList, a TextParser, a KeyValueFormatter, no authorization delegate, 30 seconds
 * and request id 0. After that, callers can add parameters and replace the parser, and
 * DPNetworkConnection reads everything else through the getters.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.DPNetworkParser;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.DPNetworkRequestFormatter;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.keyvalue.KeyValueFormatter;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.text.TextParser;

public class DPNetworkRequest {

    /**
     * Skips initialize, so every field keeps its null or zero default, including the formatter and
     * the parameter map.
     */
    protected DPNetworkRequest() {

    }

    private RequestType requestType;
    private String url;
    private Map<String, Object> parameters;
    private int requestId;
    private int timeout;
    private DPNetworkParser networkParser;
    private DPNetworkRequestFormatter networkRequestFormatter;
    private DPAuthorizationHeaderDelegate authorizationHeaderDelegate;
    private List<DPNetworkHeader> headers;

    public DPNetworkRequest(RequestType requestType, String url) {

        Map<String, Object> parameters = new HashMap<>();
        List<DPNetworkHeader> headers = new ArrayList<>();
        DPNetworkParser responseParser = new TextParser();
        DPNetworkRequestFormatter requestFormatter = null;
        DPAuthorizationHeaderDelegate authorizationHeaderDelegate = null;
        // Kept in seconds; DPNetworkConnection multiplies it by 1000 for the connection timeouts.
        int timeoutInSeconds = 30;

        this.initialize(requestType, url, parameters, headers, responseParser, requestFormatter, authorizationHeaderDelegate, timeoutInSeconds);
    }

    private void initialize(RequestType requestType,
                            String url,
                            Map<String, Object> parameters,
                            List<DPNetworkHeader> headers,
                            DPNetworkParser networkParser,
                            DPNetworkRequestFormatter networkRequestFormatter,
                            DPAuthorizationHeaderDelegate authorizationHeaderDelegate,
                            int timeout) {

        this.requestType = requestType;
        this.url = url;
        this.timeout = timeout;
        // The id is always 0 for requests built here; this class has no setter for it.
        this.requestId = 0;
        this.networkParser = networkParser;
        // A null formatter is replaced, so requests created through initialize never have a null
        // formatter.
        this.networkRequestFormatter = networkRequestFormatter == null ? new KeyValueFormatter() : networkRequestFormatter;
        this.authorizationHeaderDelegate = authorizationHeaderDelegate;

        this.parameters = parameters;
        this.headers = headers;

        // this.parameters is the map being iterated, so each put replaces an existing key with its
        // own value; HashMap does not count that as a structural change, and the contents stay the
        // same.
        if (parameters != null) {
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                this.addParameter(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * A repeated name replaces the earlier value; on a request made with the protected constructor
     * the map is null and this throws NullPointerException.
     */
    public void addParameter(String parameterName, Object parameterValue) {
        parameters.put(parameterName, parameterValue);
    }

    public DPAuthorizationHeaderDelegate getAuthorizationHeaderDelegate() {
        return authorizationHeaderDelegate;
    }

    /**
     * Returns the live list, so changes made by the caller affect the headers that will be sent.
     */
    public List<DPNetworkHeader> getHeaders() {
        return headers;
    }

    public DPNetworkParser getNetworkParser() {
        return networkParser;
    }

    public DPNetworkRequestFormatter getNetworkRequestFormatter() {
        return networkRequestFormatter;
    }

    /**
     * Returns the live map; the connection hands it to the formatter when the request runs.
     */
    public Map<String, Object> getParameters() {
        return parameters;
    }

    /**
     * The protocol comes from the parser, and without a parser it is UNKNOWN.
     */
    public Protocol getProtocol() {
        if (this.networkParser != null) {
            return this.networkParser.getProtocol();
        }
        return Protocol.UNKNOWN;
    }

    /**
     * Gets the request Id for this request
     *
     * @return The request id
     */
    public int getRequestId() {

        return requestId;
    }

    /**
     * Gets the request's HTTP method
     */
    public RequestType getRequestType() {
        return requestType;
    }

    /**
     * Gets the request's timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * The requests' URL to send HTTP request
     */
    public String getUrl() {
        return url;
    }

    public void setNetworkParser(DPNetworkParser networkParser) {
        this.networkParser = networkParser;
    }

    @Override
    public String toString() {
        // Builds log text from format strings; the parameters come from a HashMap, so they print
        // in hash order, not in the order they were added.
        StringBuilder builder = new StringBuilder();

        builder.append(String.format(XStrings.getServerUrlLogFormat(), url));
        builder.append(String.format(XStrings.getHttpRequestTypeLogFormat(), requestType.name()));
        builder.append(String.format(XStrings.getProtocolTypeLogFormat(), getProtocol().name()));
        builder.append(String.format(XStrings.getTimeoutLogFormat(), timeout));
        builder.append(String.format(XStrings.getRequestIdLogFormat(), requestId));
        builder.append(XStrings.getParametersLogLabel());

        final String parameterFormat = XStrings.getPairLogFormat();
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            builder.append(String.format(parameterFormat, entry.getKey(), entry.getValue()));
        }

        builder.append(XStrings.getHeadersLogLabel());

        final String headerFormat = XStrings.getHeaderLogFormat();
        for (DPNetworkHeader header : headers) {
            builder.append(String.format(headerFormat, header.getKey(), header.getValue()));
        }

        return builder.toString();
    }

    public enum Protocol {UNKNOWN, TEXT, DP4MOBILE, KEY_VALUE, JSON, CUSTOM_SEPARATOR}

    /**
     * DPNetworkConnection treats GET specially and sends anything else as POST.
     */
    public enum RequestType {GET, POST}

    public static class DPNetworkRequestBuilder {

    }
}
