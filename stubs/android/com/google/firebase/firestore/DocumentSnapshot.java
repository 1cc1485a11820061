/*
 * Stand-in for Firestore's DocumentSnapshot (not served): a document's id and its fields as read,
 * null when the document does not exist.
 */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    final String id;
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data == null ? null : new HashMap<>(data);
    }
}
