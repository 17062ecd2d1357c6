/*
 * A non-number field gives null; the real getLong throws instead.
 */
package com.google.firebase.firestore;

import java.util.Map;

/**
 * Stand-in for Cloud Firestore's document snapshot, which Maven Central does not serve: a copy of
 * a document's fields as they were read (null when there was no document).
 */
public final class DocumentSnapshot {

    private final Map<String, Object> fields;

    DocumentSnapshot(Map<String, Object> fields) {
        this.fields = fields;
    }

    /** The field as a long, or null when the document or the field is missing or not a number. */
    public Long getLong(String field) {
        Object value = fields == null ? null : fields.get(field);
        return value instanceof Number ? ((Number) value).longValue() : null;
    }
}
