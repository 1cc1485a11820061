/*
 * Stand-in for Firestore's CollectionReference (not served): a query over one collection of the
 * in-memory store, with documents by id and add under a generated id.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.security.SecureRandom;
import java.util.Map;

public class CollectionReference extends Query {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null, Direction.ASCENDING, -1, null);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, path + "/" + id);
    }

    /** Takes a Map of fields, as the callers pass. */
    @SuppressWarnings("unchecked")
    public Task<DocumentReference> add(Object data) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        DocumentReference ref = document(id.toString());
        firestore.set(ref.path, (Map<String, Object>) data);
        return Tasks.forResult(ref);
    }
}
