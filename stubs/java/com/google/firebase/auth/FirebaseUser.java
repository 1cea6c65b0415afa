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

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The signed-in user, holding its token.
 */
public class FirebaseUser {
    private final String token;

    FirebaseUser(String token) {
        this.token = token;
    }

    /**
     * Completes at once with the user's token; forceRefresh changes nothing, the token is the same
     * string every time.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(token));
    }
}
