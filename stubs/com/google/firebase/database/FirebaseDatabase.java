// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database is not
// served here, nor its server): one tree of data kept in this process, with only what the app calls.
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    // A node is a leaf value or a TreeMap of its children, ordered by key as the real database orders them.
    private Object root;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    Object read(String[] path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    void write(String[] path, Object value) {
        root = write(root, path, 0, value);
    }

    // Returns the node after the write. A null value removes, and a node left with no children goes too,
    // as in the real database.
    @SuppressWarnings("unchecked")
    private static Object write(Object node, String[] path, int depth, Object value) {
        if (depth == path.length) return value;
        TreeMap<String, Object> children = node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<String, Object>();
        Object child = write(children.get(path[depth]), path, depth + 1, value);
        if (child == null) {
            children.remove(path[depth]);
        } else {
            children.put(path[depth], child);
        }
        return children.isEmpty() ? null : children;
    }
}
