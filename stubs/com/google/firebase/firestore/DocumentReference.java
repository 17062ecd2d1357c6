/*
 * Each method holds the DOCUMENTS lock for its whole read or write, and set and update run
 * FieldValue transforms over the stored value; get copies the fields, so a snapshot never changes
 * after later writes.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore's document reference, which Maven Central does not serve: reads
 * and writes the document at its path in the in-memory store of FirebaseFirestore. Each task is
 * already complete when returned.
 */
public final class DocumentReference {

    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    /** A snapshot of the fields as they are now; a missing document gives an empty snapshot. */
    public Task<DocumentSnapshot> get() {
        synchronized (FirebaseFirestore.DOCUMENTS) {
            Map<String, Object> fields = FirebaseFirestore.DOCUMENTS.get(path);
            return Tasks.forResult(new DocumentSnapshot(fields == null ? null : new HashMap<>(fields)));
        }
    }

    /** Replaces the whole document with {@code data}. */
    public Task<Void> set(Map<String, Object> data) {
        synchronized (FirebaseFirestore.DOCUMENTS) {
            Map<String, Object> old = FirebaseFirestore.DOCUMENTS.get(path);
            Map<String, Object> fields = new HashMap<>();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                fields.put(entry.getKey(), resolve(old == null ? null : old.get(entry.getKey()), entry.getValue()));
            }
            FirebaseFirestore.DOCUMENTS.put(path, fields);
        }
        return Tasks.forResult(null);
    }

    /** Writes one field of an existing document; the task fails if there is no document. */
    public Task<Void> update(String field, Object value) {
        synchronized (FirebaseFirestore.DOCUMENTS) {
            Map<String, Object> fields = FirebaseFirestore.DOCUMENTS.get(path);
            if (fields == null) {
                return Tasks.forException(new IllegalStateException("No document to update: " + path));
            }
            fields.put(field, resolve(fields.get(field), value));
        }
        return Tasks.forResult(null);
    }

    private static Object resolve(Object stored, Object value) {
        return value instanceof FieldValue ? ((FieldValue) value).applyTo(stored) : value;
    }
}
