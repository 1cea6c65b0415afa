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
 * One instance per process, holding the signed-in user until signOut.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Null when nobody is signed in.
     */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in with the credential: succeeds when it carries a token, otherwise fails with
     * FirebaseAuthException "ERROR_INVALID_CREDENTIAL".
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential == null ? null : credential.firebaseToken();
        if (token == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired."));
        }
        final FirebaseUser user = new FirebaseUser(token);
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public void signOut() {
        currentUser = null;
    }
}
