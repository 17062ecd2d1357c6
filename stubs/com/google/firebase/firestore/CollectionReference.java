/*
 * document only joins the two paths with a slash.
 */
package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore's collection reference, which Maven Central does not serve: a path
 * in the in-memory store of FirebaseFirestore.
 */
public final class CollectionReference {

    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(path + "/" + documentPath);
    }
}
