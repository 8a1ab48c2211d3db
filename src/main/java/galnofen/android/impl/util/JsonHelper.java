package galnofen.android.impl.util;

import org.json.JSONObject;

/**
 * Reads a value nested under several keys; a missing step gives the caller's default.
 */
public class JsonHelper {
    private final Object value;

    private JsonHelper(Object value) {
        this.value = value;
    }

    public static JsonHelper traverse(JSONObject json, String... keys) {
        Object value = json;
        for (String key : keys) {
            value = (value instanceof JSONObject) ? ((JSONObject) value).opt(key) : null;
        }
        return new JsonHelper(value);
    }

    public boolean asBoolean(boolean defaultValue) {
        return (value instanceof Boolean) ? (Boolean) value : defaultValue;
    }
}
