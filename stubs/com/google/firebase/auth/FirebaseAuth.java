/*
 * No sign-out exists, and the task is complete on return, where the real one waits for a server.
 */
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Auth, which Maven Central does not serve: anonymous sign-in makes a local
 * user with a generated uid, kept for the life of the process. Until then there is no current
 * user.
 */
public final class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signing in again while signed in keeps the same user. */
    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null) {
            currentUser = new FirebaseUser(UUID.randomUUID().toString());
            Log.d("FirebaseAuth", "Signed in anonymously: " + currentUser);
        }
        return Tasks.forResult(new AuthResult());
    }
}
