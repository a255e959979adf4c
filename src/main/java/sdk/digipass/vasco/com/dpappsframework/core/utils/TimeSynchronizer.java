/*
 * Background task that fetches the server's time and hands it to
 * DPApplicationContext.setTimeOffset. doInBackground calls synchronize, which picks the key-value
 * or DP4Mobile fetch by useKeyValueProtocol; both send a request of requestType to requestUrl over
 * a new DPNetworkConnection and parse the time as a long. The constructor sets none of requestUrl,
 * requestType or useKeyValueProtocol, so they must be assigned before the task runs. Failures are
 * only logged, and the offset is set only after a successful fetch.
 */
package sdk.digipass.vasco.com.dpappsframework.core.utils;

import android.os.AsyncTask;
import android.util.Log;

import otp.api.OtpFacade;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;
import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.network.DPNetworkConnection;
import sdk.digipass.vasco.com.dpappsframework.core.network.DPNetworkRequest;
import sdk.digipass.vasco.com.dpappsframework.core.network.DPNetworkResponse;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.keyvalue.KeyValueParser;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.vasco.dp4mobile.DP4MobileParser;

public class TimeSynchronizer extends AsyncTask<Void, Void, Void> {
    private static final String LOG_TAG = "DPAPPSFramework";
    /**
     * Key whose value in the key-value response holds the server time.
     */
    public static final String CONST_SERVER_TIME_KEY = XStrings.getServerTimeKey();
    protected String requestUrl;
    protected boolean useKeyValueProtocol;
    protected DPNetworkRequest.RequestType requestType;

    public TimeSynchronizer() {
    }

    /**
     * Returns OtpFacade.encodeLong of the given time.
     */
    public static long convertTime(long timeToConvert) {
        return OtpFacade.encodeLong(timeToConvert);
    }

    /**
     * Key-value protocol. Every failure path raises DPAPPSFrameworkException.
     */
    private long fetchKeyValueTime() throws DPAPPSFrameworkException {
        DPNetworkConnection connection = new DPNetworkConnection();
        DPNetworkRequest request = new DPNetworkRequest(this.requestType, this.requestUrl);
        request.setNetworkParser(new KeyValueParser());

        DPNetworkResponse response;
        try {
            response = connection.sendRequest(request);
        } catch (DPAPPSFrameworkException e) {
            throw new DPAPPSFrameworkException(-15301, e);
        }

        // Error mapping, shared with fetchDp4MobileTime: send failure -15301 with cause, null
        // response or content -15300, wrong content type or unparsable time -15302, missing time
        // key -15303, status -14807 gives -15302, any other non-2xx status -15301 with the
        // response's exception.
        if(response == null) {
            throw new DPAPPSFrameworkException(-15300);
        } else if(response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
            KeyValueParser map;
            try {
                // The cast fails when the content is not a KeyValueParser, which is reported as
                // -15302.
                map = (KeyValueParser)response.getContent();
            } catch (ClassCastException e) {
                throw new DPAPPSFrameworkException(-15302);
            }

            if(map == null) {
                throw new DPAPPSFrameworkException(-15300);
            } else {
                String key = CONST_SERVER_TIME_KEY;
                if(!map.hasKey(key)) {
                    throw new DPAPPSFrameworkException(-15303);
                } else {
                    String stringTime = map.getValue(key);
                    try {
                        // The value must be a plain decimal long; anything else, including null,
                        // ends as -15302.
                        return Long.parseLong(stringTime);
                    } catch (NumberFormatException e) {
                        throw new DPAPPSFrameworkException(-15302);
                    }
                }
            }
        } else if(response.getStatusCode() == -14807) {
            throw new DPAPPSFrameworkException(-15302);
        } else {
            throw new DPAPPSFrameworkException(-15301, response.getException());
        }
    }

    private void synchronize() throws DPAPPSFrameworkException {
        long serverTimestamp;
        if(this.useKeyValueProtocol) {
            serverTimestamp = this.fetchKeyValueTime();
        } else {
            serverTimestamp = this.fetchDp4MobileTime();
        }

        // Passes the server timestamp as fetched.
        DPApplicationContext.getInstance().setTimeOffset(serverTimestamp);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            this.synchronize();
        } catch (DPAPPSFrameworkException e) {
            Log.e(LOG_TAG, "An error has occured during time synchronization", e);
        }

        return null;
    }

    public long fetchDp4MobileTime() throws DPAPPSFrameworkException {
        long rv = 0L;
        DPNetworkConnection connection = new DPNetworkConnection();
        DPNetworkRequest request = new DPNetworkRequest(this.requestType, this.requestUrl);
        // Unlike the key-value path, this request carries an action parameter set to the
        // time-synchronization key.
        request.addParameter(XStrings.getActionNameKey(), XStrings.getTimeSynchronizationKey());
        request.setNetworkParser(new DP4MobileParser());

        DPNetworkResponse response;
        try {
            response = connection.sendRequest(request);
        } catch (DPAPPSFrameworkException e) {
            throw new DPAPPSFrameworkException(-15301, e);
        }

        if(response == null) {
            throw new DPAPPSFrameworkException(-15300);
        } else if(response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
            DP4MobileParser parser;
            try {
                parser = (DP4MobileParser)response.getContent();
            } catch (ClassCastException e) {
                throw new DPAPPSFrameworkException(-15302);
            }

            if(parser == null) {
                throw new DPAPPSFrameworkException(-15300);
            } else {
                int retCode = parser.getRetCode();
                // A non-zero server return code is kept as the cause of a -15303 exception.
                if(retCode != 0) {
                    DPAPPSFrameworkException exception = new DPAPPSFrameworkException(retCode);
                    throw new DPAPPSFrameworkException(-15303, exception);
                } else {
                    String stringTime = parser.getServerTime();
                    try {
                        rv = Long.parseLong(stringTime);
                    } catch (NumberFormatException e) {
                        throw new DPAPPSFrameworkException(-15302);
                    }
                    return rv;
                }
            }
        } else if(response.getStatusCode() == -14807) {
            throw new DPAPPSFrameworkException(-15302);
        } else {
            throw new DPAPPSFrameworkException(-15301, response.getException());
        }
    }
}
