// Stand-in for the Firebase Realtime Database client: one node of the tree as it was read.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    // As in the real client, a key holding . # $ [ or ] is refused.
    public DataSnapshot child(String path) {
        DatabaseReference.checkKey(path);
        return new DataSnapshot(path, value instanceof Map ? ((Map<?, ?>) value).get(path) : null);
    }

    public Object getValue() {
        return value;
    }

    // A new instance of the class, its fields filled from the children of the same name.
    public <T> T getValue(Class<T> valueType) {
        if (value == null) return null;
        try {
            T item = valueType.getDeclaredConstructor().newInstance();
            for (DataSnapshot child : getChildren()) {
                try {
                    Field field = valueType.getField(child.key);
                    field.set(item, child.value);
                } catch (NoSuchFieldException e) {
                    // The class has no field for this child; the real client ignores it too.
                }
            }
            return item;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't convert " + key + " to " + valueType.getName(), e);
        }
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
