/*
 * Executes HTTP requests described by DPNetworkRequest and returns a DPNetworkResponse.
 * sendRequest checks the request, refuses to run on the main thread, then runs a RequestTask
 * synchronously on the caller's thread and returns the task's response. RequestTask.run builds the
 * URL or POST body with the request's formatter, applies timeouts, headers, an optional SSL socket
 * factory and an Authorization header, then reads the status and body and parses the body with the
 * request's parser. Failures are stored in the response with a negative status code instead of
 * being thrown. A task that has a Handler also posts its request and response pair, and the
 * connection's Handler routes that pair to the listener stored for the request.
 */
package sdk.digipass.vasco.com.dpappsframework.core.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.webkit.URLUtil;

import external.monitoring.agent.http.ConnectionTracer;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.DPNetworkParser;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.DPNetworkRequestFormatter;

public class DPNetworkConnection {

    private static final String TAG = DPNetworkConnection.class.getName();

    private ExecutorService threadPoolExecutor = new NamedThreadPoolExecutor();
    /**
     * Runs each task on the calling thread before execute returns, which is what makes sendRequest
     * blocking.
     */
    private CurrentThreadExecutor currentThreadExecutor = new CurrentThreadExecutor();

    /**
     * To prevent listener execution on a different thread
     */
    private Handler handler;
    /**
     * Applied only to HTTPS connections; while it is null the connection keeps its default socket
     * factory.
     */
    private SSLSocketFactory sslSocketFactory;

    /**
     * Pending listeners keyed by request; DPNetworkRequest does not override equals or hashCode,
     * so the lookup matches only the same request object. The handler removes the entry when it
     * delivers, so a listener is called at most once per registration.
     */
    private Map<DPNetworkRequest, DPNetworkRequestListener> listeners = new HashMap<>();

    public DPNetworkConnection() {

        // The handler exists only when the constructing thread has a Looper; on a plain thread it
        // stays null and responses are never delivered through it.
        Looper looper = Looper.myLooper();

        if (looper != null) {

            handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // The message object must be the request and response pair posted by
                    // RequestTask.run; any other object makes this unchecked cast fail with a
                    // ClassCastException.
                    Pair<DPNetworkRequest, DPNetworkResponse> ticket = (Pair<DPNetworkRequest, DPNetworkResponse>) msg.obj;

                    DPNetworkRequestListener networkRequestListener = listeners.remove(ticket.first);

                    // A pair whose request has no listener, or whose listener was already removed
                    // by an earlier delivery, is dropped without a callback.
                    if (networkRequestListener == null) return;
                    networkRequestListener.onResponse(ticket.second);
                }
            };
        }
    }

    /**
     * Rejects only a null request, with code -14801; subclasses can override this protected method
     * to add their own checks.
     */
    protected void validateRequest(DPNetworkRequest request) throws DPAPPSFrameworkException {
        if (request == null) {
            throw new DPAPPSFrameworkException(-14801);
        }
    }

    public DPNetworkResponse sendRequest(DPNetworkRequest request) throws DPAPPSFrameworkException {

        validateRequest(request);

        // A thread without a Looper gets null and passes; only the main thread is refused, with
        // -14804, because the task blocks on network I/O.
        Looper looper = Looper.myLooper();

        if (looper != null && looper == Looper.getMainLooper()) {
            throw new DPAPPSFrameworkException(-14804);
        }

        // A new task for each call, so no response state is shared between calls.
        RequestTask task = new RequestTask(request);

        if (sslSocketFactory != null) {
            task.setSocketFactory(sslSocketFactory);
        }

        // Returns only after run has finished, so the response read on the next line is already
        // filled in.
        currentThreadExecutor.execute(task);

        return task.getResponse();
    }

    /**
     * Fixed pool: core and maximum size are both 4 and the queue is an unbounded
     * LinkedBlockingQueue, so extra tasks wait in the queue instead of being rejected; the 5000 ms
     * keep-alive only affects threads above the core size, and the pool never creates any.
     */
    class NamedThreadPoolExecutor extends ThreadPoolExecutor {

        public NamedThreadPoolExecutor() {
            super(4, 4, 5000L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);
            // The worker thread is renamed before every task it runs.
            t.setName(XStrings.getNetworkingThreadName());
        }
    }

    public class CurrentThreadExecutor implements Executor {

        public CurrentThreadExecutor() {
        }

        @Override
        public void execute(Runnable command) {
            command.run();
        }
    }

    class RequestTask implements Runnable {

        DPNetworkRequest request;
        DPNetworkRequestListener responseListener;
        /**
         * This field, not the connection's handler, decides whether run posts its result; the
         * constructor sets it to null.
         */
        Handler handler;
        DPNetworkResponse response;
        SSLSocketFactory sslSocketFactory;

        public RequestTask(DPNetworkRequest request) {
            this.request = request;
            this.responseListener = null;
            this.handler = null;
            this.response = null;
        }

        /**
         * The delegate is asked again on every call, so its header can change from request to
         * request; a null delegate or a null or empty value adds no header.
         */
        protected void applyAuthorizationHeader(HttpURLConnection connection,
                                                DPAuthorizationHeaderDelegate authorizationHeaderDelegate) {

            if (authorizationHeaderDelegate == null) return;

            String authorizationHeader = authorizationHeaderDelegate.getAuthorizationHeader();

            if (authorizationHeader == null || authorizationHeader.isEmpty())
                return;

            // run calls this after copying the request's own headers, and setRequestProperty
            // replaces values, so this value wins over a custom header with the same name.
            connection.setRequestProperty(XStrings.getAuthorizationHeaderName(), authorizationHeader);

        }

        DPNetworkResponse getResponse() {
            return response;
        }

        public void setSocketFactory(SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
        }

        @Override
        public void run() {

            // The response is created and given the request id before anything can throw, so every
            // failure below lands in a response that carries that id.
            response = new DPNetworkResponse();

            response.setRequestId(request.getRequestId());

            InputStream inputStream = null;
            OutputStream outputStream = null;
            // Requests built with the public constructor always have a formatter, because
            // KeyValueFormatter is the default; a null formatter here ends in the generic catch
            // with -14800.
            DPNetworkRequestFormatter formatter = request.getNetworkRequestFormatter();
            DPAuthorizationHeaderDelegate authorizationHeaderDelegate = request.getAuthorizationHeaderDelegate();

            try {
                HttpURLConnection connection;

                String requestUrl = request.getUrl().trim();

                // The parameters must be handed to the formatter first, because both the GET query
                // and the POST body are read from it afterwards.
                formatter.formatParams(request.getParameters());

                // Parameters are appended only to a GET URL that does not already contain the
                // query start marker; a URL that already has a query is sent as given, without the
                // parameters.
                if (request.getRequestType() == DPNetworkRequest.RequestType.GET &&
                        !requestUrl.contains(XStrings.getQueryStartMarker())) {

                    final String parameters = formatter.getRequestBody();

                    // With no formatted parameters, nothing is appended, not even the marker.
                    if (!parameters.isEmpty()) {

                        requestUrl += XStrings.getQueryStartMarker() + parameters;
                    }

                }

                URL url = new URL(requestUrl);

                connection = (HttpURLConnection) url.openConnection();

                // The request timeout is in seconds; the default of 30 becomes 30000 ms for both
                // the read and the connect timeout.
                connection.setReadTimeout(request.getTimeout() * 1000);
                connection.setConnectTimeout(request.getTimeout() * 1000);
                // Only GET is mapped to the GET method; every other request type is sent as POST.
                connection.setRequestMethod(request.getRequestType() == DPNetworkRequest.RequestType.GET ?
                        XStrings.getHttpMethodGet() : XStrings.getHttpMethodPost());

                if (request.getHeaders() != null) {
                    for (DPNetworkHeader header : request.getHeaders()) {
                        if (header != null) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                }

                // The cast relies on an HTTPS URL producing an HttpsURLConnection.
                if (URLUtil.isHttpsUrl(url.toString()) && sslSocketFactory != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                }

                applyAuthorizationHeader(connection, authorizationHeaderDelegate);

                if (request.getRequestType() == DPNetworkRequest.RequestType.POST) { // ---------------------- START POST REQUEST.

                    byte[] postData;
                    String formattedData = formatter.getFormatted();
                    // The length is counted in UTF-8 bytes, not characters: the text "é" gives 2
                    // bytes and a length of 2.
                    postData = formattedData.getBytes(XStrings.getUtf8EncodingName());

                    connection.setDoOutput(true);
                    // Fixed-length streaming requires exactly postData.length bytes to be written;
                    // an empty body declares a length of 0.
                    connection.setFixedLengthStreamingMode(postData.length);

                    connection.setRequestProperty(XStrings.getContentTypeHeaderName(),
                            formatter.getAcceptType());

                    connection.setRequestProperty(XStrings.getContentLengthHeaderName(),
                            Integer.toString(postData.length));

                    connection.setRequestProperty(XStrings.getAcceptCharsetHeaderName(),
                            XStrings.getUtf8LowerCharset());

                    connection.setRequestProperty(XStrings.getAcceptHeaderName(),
                            formatter.getContentType());

                    connection.setRequestProperty(XStrings.getConnectionHeaderName(),
                            XStrings.getCloseValue());

                    // For an empty body the output stream is never opened, and the request goes
                    // out at the status read below with a zero length.
                    if (!formattedData.isEmpty()) {

                        ConnectionTracer.logRequest(connection);

                        // Errors while opening the stream are reported to ConnectionTracer and
                        // then rethrown, so the outer catch still maps them to a status code.
                        try {
                            outputStream = connection.getOutputStream();
                            ConnectionTracer.logOutputStream(connection);
                        } catch (IOException e) {
                            ConnectionTracer.logError(connection, e);
                            throw e;
                        }

                        outputStream = new BufferedOutputStream(outputStream);

                        outputStream.write(postData);

                        outputStream.flush();
                    }


                } // ------------------------------------------------------------------------- END POST REQUEST.

                // Logged for every request type; for POST with a body this is a second log call
                // after the one above.
                ConnectionTracer.logRequest(connection);

                int responseCode;

                try {
                    // getResponseCode sends the request if needed and reads the status line; an
                    // IOException is reported and rethrown as in the POST branch.
                    responseCode = connection.getResponseCode();
                    ConnectionTracer.logResponseCode(connection);
                } catch (IOException e) {
                    ConnectionTracer.logError(connection, e);
                    throw e;
                }

                response.setStatusCode(responseCode);

                // Only 2xx statuses read the normal stream; any other status reads the error
                // stream, so error bodies are parsed too.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
                    inputStream = ConnectionTracer.getInputStream(connection);
                } else {
                    inputStream = ConnectionTracer.getError(connection);
                }
                // a status sent without a body has no error stream: it is read as an empty answer
                if (inputStream == null) inputStream = new ByteArrayInputStream(new byte[0]);

                String encoding = XStrings.getUtf8EncodingName();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, encoding));

                StringBuilder responseBuilder = new StringBuilder();

                String readLine;
                // readLine drops the line terminators, so lines are joined without separators: a
                // body of "a", newline, "b" becomes "ab".
                while ((readLine = bufferedReader.readLine()) != null) {
                    responseBuilder.append(readLine);
                }

                String responseString = responseBuilder.toString();

                DPNetworkParser networkTypeParser = request.getNetworkParser();

                DPNetworkParser parser = null;

                // The parser returns the parsed object that becomes the response content; a
                // request without a parser fails with -14807.
                if (networkTypeParser != null) {
                    parser = networkTypeParser.parse(responseString);
                } else {
                    throw new DPAPPSFrameworkException(-14807);
                }


                response.setContent(parser);

            } catch (DPAPPSFrameworkException exception) {
                response.setException(exception);
                response.setStatusCode(exception.getErrorCode());
            } catch (SocketTimeoutException e) {
                response.setException(e);
                response.setStatusCode(-14805);
            } catch (ConnectException e) {
                response.setException(e);
                response.setStatusCode(-14806);
            } catch (Exception e) {
                response.setException(e);
                response.setStatusCode(-14800);
            } finally {

                // Streams are closed whether or not the request succeeded; errors while closing
                // are ignored so they cannot replace the stored result.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }

                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
            }

            // Thread.interrupted also clears the flag; an interrupted task posts nothing, but
            // sendRequest still returns its response.
            if (Thread.interrupted()) return;

            if (handler != null) {
                // Posts the request and response pair that the connection's handleMessage expects
                // in msg.obj.
                Message message = handler.obtainMessage(0, new Pair<>(request, response));
                handler.sendMessage(message);
            }

        }

    }
}
