// Stand-in for the Firebase Realtime Database (not served by any registry here): one in-memory
// JSON-like tree per process. Writes go to the tree at once and then tell the attached listeners
// whose data changed, on the writing thread. Nothing is sent over a network.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new LinkedHashMap<String, Object>();
    final List<Query.Registration> registrations = new ArrayList<Query.Registration>();
    private long pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    /** The tree is kept in memory only, so there is nothing to persist. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized String nextPushKey() {
        // Keys sort in the order they were made, as push keys do.
        return String.format("-P%018d", ++pushCount);
    }

    @SuppressWarnings("unchecked")
    synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /** A null value removes the node, and parents left empty go with it. */
    @SuppressWarnings("unchecked")
    void set(List<String> path, Object value) {
        synchronized (this) {
            if (path.isEmpty()) {
                root.clear();
                if (value instanceof Map) root.putAll((Map<String, Object>) value);
            } else {
                List<Map<String, Object>> parents = new ArrayList<Map<String, Object>>();
                Map<String, Object> node = root;
                for (String key : path.subList(0, path.size() - 1)) {
                    parents.add(node);
                    Object child = node.get(key);
                    if (!(child instanceof Map)) {
                        child = new LinkedHashMap<String, Object>();
                        node.put(key, child);
                    }
                    node = (Map<String, Object>) child;
                }
                String last = path.get(path.size() - 1);
                if (value == null) node.remove(last); else node.put(last, value);
                for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                    parents.get(i).remove(path.get(i));
                    node = parents.get(i);
                }
            }
        }
        for (Query.Registration r : new ArrayList<Query.Registration>(registrations)) {
            r.dispatch();
        }
    }
}
