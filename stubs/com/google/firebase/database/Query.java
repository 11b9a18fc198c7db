// Stand-in for the Firebase Realtime Database (not served by any registry here): a location with
// an optional orderByChild(..).equalTo(..) filter, and the listeners attached to it.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners here fire synchronously on the thread that writes, not asynchronously as in Firebase.
 */
public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;
    private final String equalTo;

    Query(FirebaseDatabase db, List<String> path, String orderBy, String equalTo) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String child) {
        return new Query(db, path, child, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Registration r = new Registration(listener, null);
        db.registrations.add(r);
        r.dispatch();
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(snapshot());
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Registration r = new Registration(null, listener);
        db.registrations.add(r);
        r.dispatch();
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.registrations.removeIf(r -> r.valueListener == listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.registrations.removeIf(r -> r.childListener == listener);
    }

    /** The children of this location that pass the filter, in key order. */
    @SuppressWarnings("unchecked")
    Map<String, Object> matching() {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        Object node = db.get(path);
        if (!(node instanceof Map)) return out;
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            Object value = e.getValue();
            if (orderBy != null && equalTo != null) {
                Object field = value instanceof Map ? ((Map<String, Object>) value).get(orderBy) : null;
                // Compares the field's text, so a number 5 matches equalTo("5"), which Firebase
                // would not; without orderByChild no filter is applied.
                if (field == null || !equalTo.equals(field.toString())) continue;
            }
            out.put(e.getKey(), value);
        }
        return out;
    }

    DataSnapshot snapshot() {
        Map<String, Object> children = matching();
        // A location holding a plain value instead of children gives a null snapshot here, whereas
        // Firebase reports that value.
        return new DataSnapshot(getRef(), children.isEmpty() ? null : children);
    }

    /** One attached listener, with what it was last told. */
    class Registration {
        private final ValueEventListener valueListener;
        private final ChildEventListener childListener;
        private Map<String, Object> seen;

        Registration(ValueEventListener valueListener, ChildEventListener childListener) {
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        void dispatch() {
            Map<String, Object> now = DataSnapshot.copy(matching());
            Map<String, Object> before = seen;
            if (now.equals(before)) return;
            seen = now;
            if (valueListener != null) {
                valueListener.onDataChange(snapshot());
                return;
            }
            DatabaseReference ref = getRef();
            for (Map.Entry<String, Object> e : now.entrySet()) {
                DataSnapshot child = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                if (before == null || !before.containsKey(e.getKey())) {
                    // previousChildName is always null here; Firebase passes the key of the
                    // preceding sibling.
                    childListener.onChildAdded(child, null);
                } else if (!e.getValue().equals(before.get(e.getKey()))) {
                    childListener.onChildChanged(child, null);
                }
            }
            if (before != null) {
                for (Map.Entry<String, Object> e : before.entrySet()) {
                    if (!now.containsKey(e.getKey())) {
                        childListener.onChildRemoved(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
                    }
                }
            }
        }
    }
}
