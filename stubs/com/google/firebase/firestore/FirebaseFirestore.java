/*
 * The static store is never cleared, so documents outlive each test in the process.
 */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore, which Maven Central does not serve: documents live in memory for
 * the life of the process, one map of fields per document path ("collection/document"). Nothing
 * is sent anywhere.
 */
public final class FirebaseFirestore {

    /** Every stored document by path; the lock for reads and writes of them. */
    static final Map<String, Map<String, Object>> DOCUMENTS = new HashMap<>();

    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
