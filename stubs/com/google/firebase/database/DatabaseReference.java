// Stand-in for the Firebase Realtime Database (not served by any registry here): a path in the
// in-memory tree. setValue stores maps, strings, numbers and booleans as they are, and other
// objects as maps of their getters (getName -> "name"), leaving out null values.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A path in the in-memory tree; unlike Firebase, writes and completion callbacks finish at once on
 * the calling thread instead of asynchronously.
 */
public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null);
    }

    /**
     * No path check is made here, whereas Firebase throws for keys containing '.', '#', '$', '['
     * or ']'.
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<String>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) childPath.add(segment);
        }
        return new DatabaseReference(db, childPath);
    }

    public DatabaseReference push() {
        return child(db.nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        db.set(path, toTree(value));
    }

    public void setValue(Object value, CompletionListener listener) {
        setValue(value);
        // The error is always null in this stub.
        listener.onComplete(null, this);
    }

    public void removeValue() {
        db.set(path, null);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }

    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(e.getValue());
                if (child != null) out.put(e.getKey().toString(), child);
            }
            return out;
        }
        Method[] methods = value.getClass().getMethods();
        Arrays.sort(methods, (a, b) -> a.getName().compareTo(b.getName()));
        for (Method m : methods) {
            String name = m.getName();
            if (!name.startsWith("get") || name.length() == 3 || name.equals("getClass")
                    || m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers())) continue;
            try {
                Object child = toTree(m.invoke(value));
                if (child != null) out.put(propertyName(name.substring(3)), child);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not read " + name, e);
            }
        }
        return out;
    }

    /** "ID" -> "id", "Isspeed" -> "isspeed", "guid" -> "guid": leading capitals go lower case. */
    private static String propertyName(String s) {
        int i = 0;
        while (i < s.length() && Character.isUpperCase(s.charAt(i))) i++;
        return s.substring(0, i).toLowerCase() + s.substring(i);
    }
}
