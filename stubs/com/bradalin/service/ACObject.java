package com.bradalin.service;

import com.google.gson.JsonPrimitive;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud SDK's ACObject: a keyed bag of values (numbers, text, booleans, nested
 * ACObjects and lists). toString is its JSON, so Gson reads it and a List of them prints as a JS
 * array.
 */
public class ACObject {

    private final Map<String, Object> data = new LinkedHashMap<>();

    public void put(String key, Object value) {
        data.put(key, value);
    }

    /**
     * The value under key, or null when absent.
     */
    public Object get(String key) {
        return data.get(key);
    }

    public boolean contains(String key) {
        return data.containsKey(key);
    }

    public void delete(String key) {
        data.remove(key);
    }

    public Iterable<String> getKeys() {
        return data.keySet();
    }

    /**
     * Numbers and booleans come back as their text; null when absent.
     */
    public String getString(String key) {
        Object value = data.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * 0 when absent; text that holds a number is read as that number.
     */
    public long getLong(String key) {
        Object value = data.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? 0 : (long) Double.parseDouble(value.toString());
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public boolean getBoolean(String key) {
        Object value = data.get(key);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public ACObject getACObject(String key) {
        return (ACObject) data.get(key);
    }

    @Override
    public String toString() {
        StringBuilder json = new StringBuilder("{");
        for (Iterator<Map.Entry<String, Object>> it = data.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> entry = it.next();
            json.append(new JsonPrimitive(entry.getKey())).append(':').append(toJson(entry.getValue()));
            if (it.hasNext()) {
                json.append(',');
            }
        }
        return json.append('}').toString();
    }

    private static String toJson(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean || value instanceof ACObject) {
            return String.valueOf(value);
        }
        if (value instanceof List) {
            StringBuilder json = new StringBuilder("[");
            for (Iterator<?> it = ((List<?>) value).iterator(); it.hasNext(); ) {
                json.append(toJson(it.next()));
                if (it.hasNext()) {
                    json.append(',');
                }
            }
            return json.append(']').toString();
        }
        return new JsonPrimitive(String.valueOf(value)).toString();
    }
}
