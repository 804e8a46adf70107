package com.bh.jsonutil;

import com.bh.icommonallutil.IJSONO;

import java.util.ArrayList;
import java.util.function.BiConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the maker's IJSONO implementation, a view of an org.json JSONObject.
 */
class CyJSONO implements IJSONO {

    final JSONObject obj;

    CyJSONO(JSONObject obj) {
        this.obj = obj;
    }

    @Override
    public Object get(String key, Object def) {
        Object value = key.startsWith("/") ? obj.optQuery(key) : obj.opt(key);
        if (null == value || JSONObject.NULL.equals(value)) {
            return def;
        }
        if (value instanceof JSONObject jObj) {
            return new CyJSONO(jObj);
        }
        return value instanceof JSONArray jArr ? new CyJSONA(jArr) : value;
    }

    @Override
    public void put(String key, Object value) {
        JSONObject parent = obj;
        String name = key;
        if (key.startsWith("/")) {
            String[] parts = key.substring(1).split("/", -1);
            for (int i = 0; i < parts.length - 1; i++) {
                String part = unescape(parts[i]);
                if (null == parent.optJSONObject(part)) {
                    parent.put(part, new JSONObject());
                }
                parent = parent.getJSONObject(part);
            }
            name = unescape(parts[parts.length - 1]);
        }
        if (value instanceof CyJSONO jObj) {
            value = jObj.obj;
        } else if (value instanceof CyJSONA jArr) {
            value = jArr.arr;
        }
        parent.put(name, value);
    }

    @Override
    public boolean hasKey(String key) {
        return null != get(key, null);
    }

    @Override
    public void merge(IJSONO other) {
        merge(obj, ((CyJSONO) other).obj);
    }

    @Override
    public boolean isEmpty() {
        return obj.isEmpty();
    }

    @Override
    public void forEach(BiConsumer<String, Object> action) {
        for (String key : new ArrayList<>(obj.keySet())) {
            action.accept(key, get(key, null));
        }
    }

    @Override
    public String toString() {
        return obj.toString();
    }

    private static void merge(JSONObject into, JSONObject from) {
        for (String key : from.keySet()) {
            Object value = from.get(key);
            if (value instanceof JSONObject jObj && null != into.optJSONObject(key)) {
                merge(into.getJSONObject(key), jObj);
            } else {
                into.put(key, value);
            }
        }
    }

    /**
     * JSON Pointer escapes: ~1 stands for / and ~0 for ~.
     */
    private static String unescape(String part) {
        return part.replace("~1", "/").replace("~0", "~");
    }
}
