/*
 * Stand-in for the monitoring agent's OkHttp request hook (a vendor SDK that no registry serves).
 * It adds no header and traces nothing.
 */
package libs.monitoring.agent.http;

import okhttp3.Request;

public final class RequestTracer {

    private RequestTracer() {
    }

    public static void trace(Request.Builder builder) {
    }
}
