/*
 * Reads one JSON object from a JsonReader into a response holding a command, its expiry value, an
 * agent token and a nested agent config. The short keys "until" and "mat" fill commandUntil and
 * mobileAgentToken. Unknown keys are skipped, and any key that is absent leaves its field null.
 */
package app.collector;

import android.util.JsonReader;

import java.io.IOException;

public final class CollectorResponse {
    public String command;
    public Long commandUntil;
    public String mobileAgentToken;
    public AgentConfig agentConfig;

    public static CollectorResponse parse(JsonReader reader) throws IOException {
        final CollectorResponse object = new CollectorResponse();
        // The reader must be positioned at the start of an object, or beginObject throws.
        reader.beginObject();

        String name;
        while (reader.hasNext()) {
            name = reader.nextName();
            if ("command".equals(name)) {
                object.command = reader.nextString();
            } else if ("until".equals(name)) {
                object.commandUntil = reader.nextLong();
            } else if ("mat".equals(name)) {
                object.mobileAgentToken = reader.nextString();
            } else if ("agentConfig".equals(name)) {
                object.agentConfig = AgentConfig.parse(reader);
            } else {
                // Skipping the whole value, even a nested object or array, keeps the loop aligned
                // on the next name.
                reader.skipValue();
            }
        }
        // Consuming the closing brace lets the caller go on reading after this object.
        reader.endObject();
        return object;
    }

    @Override
    public final String toString() {
        return "CollectorResponse{" +
                "command='" + command + "'" +
                ", commandUntil=" + commandUntil +
                ", mobileAgentToken='" + mobileAgentToken +
                "', agentConfig=" + agentConfig +
                "'}";
    }
}
