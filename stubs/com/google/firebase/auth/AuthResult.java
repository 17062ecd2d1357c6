/*
 * It has no members, unlike the real result, which gives the user and credential.
 */
package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's sign-in result, which Maven Central does not serve. The callers
 * only wait for it; the signed-in user is FirebaseAuth.getCurrentUser().
 */
public final class AuthResult {

    AuthResult() {
    }
}
