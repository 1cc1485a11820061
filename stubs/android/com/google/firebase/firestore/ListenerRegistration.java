/*
 * Stand-in for Firestore's ListenerRegistration (not served): remove() stops further snapshots.
 */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
