/*
 * Stand-in for Firestore's DocumentChange (not served): a document added to or modified in a
 * query's results.
 */
package com.google.firebase.firestore;

public class DocumentChange {
    public enum Type { ADDED, MODIFIED }

    private final QueryDocumentSnapshot document;
    private final Type type;

    DocumentChange(QueryDocumentSnapshot document, Type type) {
        this.document = document;
        this.type = type;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }

    public Type getType() {
        return type;
    }
}
