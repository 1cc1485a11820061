/*
 * Stand-in for Firestore's Query (not served): documents of one collection of the in-memory store,
 * ordered by one field (documents without it left out) and then by id, after a cursor, limited.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String path;
    private final String orderField;
    private final Direction direction;
    private final long limit;
    private final DocumentSnapshot startAfter;

    Query(FirebaseFirestore firestore, String path, String orderField, Direction direction, long limit, DocumentSnapshot startAfter) {
        this.firestore = firestore;
        this.path = path;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
        this.startAfter = startAfter;
    }

    /**
     * Each orderBy replaces the previous field here; Firestore keeps earlier orderBy calls as
     * leading sort keys.
     */
    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, path, field, direction, limit, startAfter);
    }

    /**
     * Zero or negative limits pass here; Firestore throws IllegalArgumentException for a limit
     * that is not positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, path, orderField, direction, limit, startAfter);
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        return new Query(firestore, path, orderField, direction, limit, snapshot);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> results = run();
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot doc : results) changes.add(new DocumentChange(doc, DocumentChange.Type.ADDED));
        return Tasks.forResult(new QuerySnapshot(results, changes));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listen(this, null, listener);
    }

    List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> results = new ArrayList<>();
        String prefix = path + "/";
        synchronized (firestore) {
            for (Map.Entry<String, Map<String, Object>> e : firestore.docs.entrySet()) {
                String key = e.getKey();
                if (key.startsWith(prefix) && key.indexOf('/', prefix.length()) < 0
                        && (orderField == null || e.getValue().get(orderField) != null)) {
                    results.add(new QueryDocumentSnapshot(key.substring(prefix.length()), e.getValue()));
                }
            }
        }
        results.sort(this::compare);
        if (startAfter != null) results.removeIf(doc -> compare(doc, startAfter) <= 0);
        return limit >= 0 && results.size() > limit ? new ArrayList<>(results.subList(0, (int) limit)) : results;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private int compare(DocumentSnapshot a, DocumentSnapshot b) {
        // Mixed value types in the order field throw ClassCastException here; Firestore orders
        // them by type.
        int c = orderField == null ? 0 : ((Comparable) a.data.get(orderField)).compareTo(b.data.get(orderField));
        if (c == 0) c = a.id.compareTo(b.id);
        return direction == Direction.DESCENDING ? -c : c;
    }
}
