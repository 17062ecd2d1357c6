/*
 * Only increment exists; there is no delete or server timestamp.
 */
package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore's field transforms, which Maven Central does not serve: an
 * increment, which a write adds to the number stored in the field (a missing field counts as 0).
 */
public final class FieldValue {

    private final long increment;

    private FieldValue(long increment) {
        this.increment = increment;
    }

    public static FieldValue increment(long amount) {
        return new FieldValue(amount);
    }

    /** The value the field holds after this transform is written over {@code stored}. */
    Object applyTo(Object stored) {
        long base = stored instanceof Number ? ((Number) stored).longValue() : 0L;
        return base + increment;
    }
}
