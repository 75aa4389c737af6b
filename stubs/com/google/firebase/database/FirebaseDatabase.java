// Stand-in for the Firebase Realtime Database (firebase-database, not served here): one in-memory JSON tree
// per process. Values are stored as maps, strings, numbers and booleans; beans go in and out through Gson.
// Keys are ordered as Firebase orders them: 32-bit integer keys first by value, then the rest as text.
// Listeners hear of changes on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };
    static final Gson GSON = new Gson();
    private static FirebaseDatabase instance;

    private final TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    /**
     * Watches are only ever added, with no removeEventListener as Firebase has, so each listener
     * keeps hearing changes for the life of the process.
     */
    private final List<ChildWatch> watches = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** Turns a bean, map or primitive into the tree's plain form; null stays null. */
    static Object plain(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                double number = primitive.getAsDouble();
                return number == Math.rint(number) ? (Object) primitive.getAsLong() : number;
            }
            return primitive.getAsString();
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                putIfSet(map, String.valueOf(i), plain(array.get(i)));
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) json).entrySet()) {
                putIfSet(map, entry.getKey(), plain(entry.getValue()));
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putIfSet(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    @SuppressWarnings("unchecked")
    synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return plain(GSON.toJsonTree(node));
    }

    @SuppressWarnings("unchecked")
    void set(List<String> path, Object value) {
        List<ChildWatch> toTell;
        synchronized (this) {
            toTell = new ArrayList<>(watches);
            Object plainValue = plain(GSON.toJsonTree(value));
            if (path.isEmpty()) {
                root.clear();
                if (plainValue instanceof Map) {
                    root.putAll((Map<String, Object>) plainValue);
                }
            } else {
                List<Map<String, Object>> parents = new ArrayList<>();
                Map<String, Object> node = root;
                for (String key : path.subList(0, path.size() - 1)) {
                    parents.add(node);
                    Object child = node.get(key);
                    if (!(child instanceof Map)) {
                        child = new TreeMap<String, Object>(KEY_ORDER);
                        node.put(key, child);
                    }
                    node = (Map<String, Object>) child;
                }
                String last = path.get(path.size() - 1);
                if (plainValue == null) {
                    node.remove(last);
                    for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                        node = parents.get(i);
                        node.remove(path.get(i));
                    }
                } else {
                    node.put(last, plainValue);
                }
            }
        }
        for (ChildWatch watch : toTell) {
            watch.update();
        }
    }

    void post(Runnable runnable) {
        mainThread.post(runnable);
    }

    synchronized void watch(Query query, ChildEventListener listener) {
        ChildWatch watch = new ChildWatch(query, listener);
        watches.add(watch);
        watch.update();
    }

    /** A child listener and the children it has been told of, to tell it what changed. */
    private class ChildWatch {
        private final Query query;
        private final ChildEventListener listener;
        private Map<String, Object> known = new LinkedHashMap<>();

        ChildWatch(Query query, ChildEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        /**
         * onCancelled is never called from here, while Firebase calls it when a listener is
         * refused, for example by security rules.
         */
        synchronized void update() {
            final Map<String, Object> now = query.children();
            String previous = null;
            for (final Map.Entry<String, Object> child : now.entrySet()) {
                final String previousKey = previous;
                final DataSnapshot snapshot = new DataSnapshot(query.getRef().child(child.getKey()), child.getValue());
                if (!known.containsKey(child.getKey())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onChildAdded(snapshot, previousKey);
                        }
                    });
                } else if (!known.get(child.getKey()).equals(child.getValue())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onChildChanged(snapshot, previousKey);
                        }
                    });
                }
                previous = child.getKey();
            }
            for (final Map.Entry<String, Object> child : known.entrySet()) {
                if (!now.containsKey(child.getKey())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onChildRemoved(new DataSnapshot(query.getRef().child(child.getKey()), child.getValue()));
                        }
                    });
                }
            }
            known = now;
        }
    }
}
