package azt.com.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class gsonUtil {
    private static gsonUtil instance;

    public static gsonUtil getInstance() {
        if (instance == null) {
            instance = new gsonUtil();
        }
        return instance;
    }

    /**
     * The value of a top-level key: its text for a string or number, its JSON otherwise; "" when the
     * key is missing or json is no object.
     */
    public Object getValue(String json, String key) {
        try {
            JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(key);
            if (value == null || value.isJsonNull()) {
                return "";
            }
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
