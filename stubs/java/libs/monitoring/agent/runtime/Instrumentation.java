/*
 * Stand-in for the mobile monitoring agent's runtime API (a vendor SDK that no registry serves).
 * It starts nothing, sends nothing and reports nothing: each call only returns.
 */
package libs.monitoring.agent.runtime;

public final class Instrumentation {

    private Instrumentation() {
    }

    public static void start(AgentConfiguration configuration) {
    }

    public static void reportMetric(String name, long value) {
    }

    public static void reportError(Throwable throwable, int severity) {
    }

    public static void setUserData(String key, String value) {
    }
}
