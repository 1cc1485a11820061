/*
 * Stand-in for the Firestore SDK (not served): an in-memory store for the process. Documents are
 * kept by path ("col/id/col/id"); every write resolves FieldValue.serverTimestamp() to the time of
 * the write and then refreshes the snapshot listeners, which get the current state first (all
 * ADDED) and then each change (ADDED/MODIFIED), posted to the main thread. Writes may come from
 * any thread (the gateway stand-in writes member documents): the store is used under its lock.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import com.google.firebase.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Each document's fields by its path; a write replaces the map, never changes it. */
    final Map<String, Map<String, Object>> docs = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private long lastNanos;

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    synchronized void set(String path, Map<String, Object> fields) {
        docs.put(path, resolve(fields));
        refreshListeners();
    }

    /** Returns false, writing nothing, when the document does not exist. */
    synchronized boolean update(String path, Map<String, Object> fields) {
        Map<String, Object> old = docs.get(path);
        if (old == null) return false;
        Map<String, Object> data = new HashMap<>(old);
        data.putAll(resolve(fields));
        docs.put(path, data);
        refreshListeners();
        return true;
    }

    private Map<String, Object> resolve(Map<String, Object> fields) {
        // Server times of successive writes differ and increase, as the server's do, even within
        // one millisecond, so ordering by them follows the order of the writes.
        long nanos = Math.max(System.currentTimeMillis() * 1_000_000L, lastNanos + 1);
        lastNanos = nanos;
        Timestamp now = new Timestamp(nanos / 1_000_000_000L, (int) (nanos % 1_000_000_000L));
        Map<String, Object> data = new HashMap<>();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            data.put(e.getKey(), e.getValue() instanceof FieldValue ? now : e.getValue());
        }
        return data;
    }

    synchronized ListenerRegistration listen(Query query, String docPath, EventListener<?> listener) {
        Registration registration = new Registration(query, docPath, listener);
        registrations.add(registration);
        registration.refresh();
        return registration;
    }

    private void refreshListeners() {
        for (Registration registration : new ArrayList<>(registrations)) registration.refresh();
    }

    /** Listens to a query (docPath null) or to one document (query null). */
    private final class Registration implements ListenerRegistration {
        private final Query query;
        private final String docPath;
        private final EventListener<Object> listener;
        /** Fields by document id as last delivered, in result order; null before the first. */
        private Map<String, Map<String, Object>> last;
        private boolean active = true;

        @SuppressWarnings("unchecked")
        Registration(Query query, String docPath, EventListener<?> listener) {
            this.query = query;
            this.docPath = docPath;
            this.listener = (EventListener<Object>) listener;
        }

        void refresh() {
            Map<String, Map<String, Object>> now = new LinkedHashMap<>();
            Object snapshot;
            if (query != null) {
                List<QueryDocumentSnapshot> results = query.run();
                for (QueryDocumentSnapshot doc : results) now.put(doc.id, doc.data);
                if (now.equals(last)) return;
                List<DocumentChange> changes = new ArrayList<>();
                for (QueryDocumentSnapshot doc : results) {
                    if (last == null || !last.containsKey(doc.id)) {
                        changes.add(new DocumentChange(doc, DocumentChange.Type.ADDED));
                    } else if (!last.get(doc.id).equals(doc.data)) {
                        changes.add(new DocumentChange(doc, DocumentChange.Type.MODIFIED));
                    }
                }
                snapshot = new QuerySnapshot(results, changes);
            } else {
                Map<String, Object> data = docs.get(docPath);
                now.put(docPath, data);
                if (now.equals(last)) return;
                snapshot = new DocumentSnapshot(docPath.substring(docPath.lastIndexOf('/') + 1), data);
            }
            last = now;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (active) listener.onEvent(snapshot, null);
            });
        }

        @Override
        public void remove() {
            synchronized (FirebaseFirestore.this) {
                active = false;
                registrations.remove(this);
            }
        }
    }
}
