/*
 * Only toString is offered; there is no getUid, unlike the real user.
 */
package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's user, which Maven Central does not serve: the local anonymous user
 * of this process, known by the uid generated when it signed in.
 */
public final class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "FirebaseUser(" + uid + ")";
    }
}
