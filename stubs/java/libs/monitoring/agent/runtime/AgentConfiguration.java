/*
 * Stand-in for the monitoring agent's configuration (a vendor SDK that no registry serves).
 * It only holds what the app sets; nothing reads it and no host is ever called.
 */
package libs.monitoring.agent.runtime;

import android.content.Context;

public final class AgentConfiguration {

    private AgentConfiguration() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        public Builder withContext(Context context) {
            return this;
        }

        public Builder withAppKey(String appKey) {
            return this;
        }

        public Builder withCollectorURL(String url) {
            return this;
        }

        public Builder withScreenshotURL(String url) {
            return this;
        }

        public AgentConfiguration build() {
            return new AgentConfiguration();
        }
    }
}
