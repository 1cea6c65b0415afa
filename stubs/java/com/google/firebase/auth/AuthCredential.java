/*
 * A stand-in for Firebase Authentication (com.google.firebase:firebase-auth, which no registry
 * here serves); this is not the real library. It signs in locally, without any Google service:
 * signInWithCredential completes at once (com.google.android.gms.tasks.Tasks) with a FirebaseUser,
 * and that user's getIdToken(...) yields a plain deterministic token the backend stand-in
 * verifies:
 *   Google credential:   "firebase:" + the Google ID token
 *   Facebook credential: "firebase:facebook:" + the Facebook access token
 * Only the members the app calls exist.
 */
package com.google.firebase.auth;

/**
 * The credential of one sign-in provider; made by GoogleAuthProvider or FacebookAuthProvider.
 */
public abstract class AuthCredential {
    AuthCredential() {
    }

    /**
     * The token the signed-in user gets from this credential (see the file header); null when the
     * credential carries no token.
     */
    abstract String firebaseToken();
}
