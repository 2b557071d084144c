// Stands in for the sign-in service of an app. Nothing signs in here: a user's ID token is the one it holds.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import appcore.FirebaseAppHandle;
import authuser.FirebaseAuthResult;
import authuser.FirebaseUserHolder;

public final class FirebaseAuth {
    private FirebaseAuth() {}

    /** One stand-in service serves every app. */
    public static FirebaseAuth getInstance(FirebaseAppHandle app) {
        return new FirebaseAuth();
    }

    /** Gets the user's ID token; with no service to ask, forceRefresh changes nothing. */
    public Task<FirebaseAuthResult> getIdToken(FirebaseUserHolder user, boolean forceRefresh) {
        return Tasks.forResult(user.idToken);
    }
}
