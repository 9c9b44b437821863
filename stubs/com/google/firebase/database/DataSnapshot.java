/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): the value at one path
 * of the local JSON document.
 */
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    /**
     * The snapshot of a slash-separated path below this one; its value is null where there is none.
     */
    public DataSnapshot child(String path) {
        Object child = value;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                child = child instanceof JSONObject ? ((JSONObject) child).opt(key) : null;
            }
        }
        return new DataSnapshot(child);
    }

    /**
     * The children of an object, ordered by key as the database orders them.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            TreeSet<String> keys = new TreeSet<>();
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            for (String key : keys) {
                children.add(child(key));
            }
        }
        return children;
    }

    /**
     * The value as the given class: a number converts to Integer; any other mismatch throws.
     */
    public <T> T getValue(Class<T> valueType) {
        if (valueType == Integer.class && value instanceof Number) {
            return valueType.cast(((Number) value).intValue());
        }
        return valueType.cast(value);
    }
}
