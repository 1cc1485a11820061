/*
 * Stand-in for Firestore's FirebaseFirestoreException (not served): the error of a failed write.
 */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
