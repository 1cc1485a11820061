/*
 * Stand-in for Firestore's QueryDocumentSnapshot (not served): a document found by a query, so its
 * data is never null.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        super(id, data);
    }
}
