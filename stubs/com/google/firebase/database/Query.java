// Stand-in for Firebase Realtime Database's Query (firebase-database, not served here): a path in the
// in-memory tree, always in key order, optionally cut to its last children.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final int limitToLast;

    Query(FirebaseDatabase database, List<String> path, int limitToLast) {
        this.database = database;
        this.path = path;
        this.limitToLast = limitToLast;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public Query orderByKey() {
        // Returns this same query because key order is the only order here, while Firebase orders
        // by priority and then key unless orderByKey is asked for.
        return this;
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, limit);
    }

    /** The children this query shows now, in key order. */
    @SuppressWarnings("unchecked")
    Map<String, Object> children() {
        Map<String, Object> children = new LinkedHashMap<>();
        Object value = database.get(path);
        if (value instanceof Map) {
            List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) value).entrySet());
            int from = limitToLast > 0 ? Math.max(0, entries.size() - limitToLast) : 0;
            for (Map.Entry<String, Object> entry : entries.subList(from, entries.size())) {
                children.put(entry.getKey(), entry.getValue());
            }
        }
        return children;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Object value = limitToLast > 0 ? children() : database.get(path);
        final DataSnapshot snapshot = new DataSnapshot(getRef(),
                value instanceof Map && ((Map<?, ?>) value).isEmpty() ? null : value);
        database.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.watch(this, listener);
        return listener;
    }
}
