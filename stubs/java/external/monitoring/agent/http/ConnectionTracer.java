/*
 * Stand-in for the monitoring agent's HttpURLConnection hook (a vendor SDK that no registry
 * serves). It passes every call through to the connection and records nothing.
 */
package external.monitoring.agent.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class ConnectionTracer {

    private ConnectionTracer() {
    }

    public static void logRequest(HttpURLConnection connection) {
    }

    public static void logOutputStream(HttpURLConnection connection) {
    }

    public static void logResponseCode(HttpURLConnection connection) {
    }

    public static void logError(HttpURLConnection connection, IOException e) {
    }

    public static InputStream getInputStream(HttpURLConnection connection) throws IOException {
        return connection.getInputStream();
    }

    public static InputStream getError(HttpURLConnection connection) {
        return connection.getErrorStream();
    }
}
