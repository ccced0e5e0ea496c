// Stand-in for the JSON library the code names (the maker's, not to be had here); hands on to Gson.
package com.alibaba.a;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JSONObject {
    private final JsonObject json;

    JSONObject(JsonObject json) {
        this.json = json;
    }

    public static JSONObject parseObject(String text) {
        return new JSONObject(JsonParser.parseString(text).getAsJsonObject());
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return new Gson().fromJson(text, clazz);
    }

    public JSONObject getJSONObject(String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonObject() ? new JSONObject(value.getAsJsonObject()) : null;
    }

    public JSONArray getJSONArray(String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonArray() ? new JSONArray(value.getAsJsonArray()) : null;
    }

    public String getString(String key) {
        JsonElement value = json.get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
