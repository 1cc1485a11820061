/*
 * Stand-in for Firestore's FieldValue (not served): the server-time sentinel, which the in-memory
 * store replaces with the time of the write.
 */
package com.google.firebase.firestore;

public final class FieldValue {
    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue();
    }
}
