package app.collector;

import android.util.JsonReader;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The "agentConfig" object of a collector response, kept as its names and values.
 */
public final class AgentConfig {
    public final Map<String, String> values = new LinkedHashMap<String, String>();

    /**
     * Reads one JSON object from the reader's current position; nested objects and arrays are
     * skipped, and null values are left out.
     */
    public static AgentConfig parse(JsonReader reader) throws IOException {
        AgentConfig config = new AgentConfig();
        reader.beginObject();
        while (reader.hasNext()) {
            config.read(reader.nextName(), reader);
        }
        reader.endObject();
        return config;
    }

    private void read(String name, JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case BOOLEAN:
                values.put(name, String.valueOf(reader.nextBoolean()));
                break;
            case STRING:
            case NUMBER:
                values.put(name, reader.nextString());
                break;
            default:
                reader.skipValue();
        }
    }

    @Override
    public final String toString() {
        return "AgentConfig" + values;
    }
}
