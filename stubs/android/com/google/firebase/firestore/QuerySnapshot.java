/*
 * Stand-in for Firestore's QuerySnapshot (not served): a query's documents and the changes since
 * the listener's previous snapshot.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class QuerySnapshot {
    private final List<QueryDocumentSnapshot> documents;
    private final List<DocumentChange> documentChanges;

    QuerySnapshot(List<QueryDocumentSnapshot> documents, List<DocumentChange> documentChanges) {
        this.documents = documents;
        this.documentChanges = documentChanges;
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<>(documents);
    }

    public List<DocumentChange> getDocumentChanges() {
        return documentChanges;
    }
}
