// Stand-in for the JSON library the code names (the maker's, not to be had here); hands on to Gson.
package com.alibaba.a;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Iterator;

public class JSONArray implements Iterable<Object> {
    private final JsonArray json;

    JSONArray(JsonArray json) {
        this.json = json;
    }

    public int size() {
        return json.size();
    }

    /** Objects come back as JSONObject, arrays as JSONArray, other values as their text. */
    public Object get(int index) {
        JsonElement value = json.get(index);
        if (value.isJsonObject()) {
            return new JSONObject(value.getAsJsonObject());
        }
        if (value.isJsonArray()) {
            return new JSONArray(value.getAsJsonArray());
        }
        return value.isJsonNull() ? null : value.getAsString();
    }

    @Override
    public Iterator<Object> iterator() {
        return new Iterator<Object>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < size();
            }

            @Override
            public Object next() {
                return get(next++);
            }
        };
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
