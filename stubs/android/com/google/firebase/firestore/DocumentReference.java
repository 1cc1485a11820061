/*
 * Stand-in for Firestore's DocumentReference (not served): one document of the in-memory store:
 * subcollections, set, update (fails on a missing document) and a snapshot listener.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(firestore, this.path + "/" + path);
    }

    /** Replaces the whole document with a Map of fields, as the callers pass. */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        firestore.set(path, (Map<String, Object>) data);
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> fields = new HashMap<>();
        fields.put(field, value);
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            fields.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        if (firestore.update(path, fields)) return Tasks.forResult(null);
        return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.listen(null, path, listener);
    }
}
