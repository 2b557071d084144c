// Stands in for the sign-in library's user implementation: a user of the app with the name appHandle.
package authimpl;

import authuser.FirebaseAuthResult;
import authuser.FirebaseUserHolder;

public final class FirebaseAppHolder extends FirebaseUserHolder {
    public final String appHandle;

    public FirebaseAppHolder(String appHandle, FirebaseAuthResult idToken) {
        this.appHandle = appHandle;
        this.idToken = idToken;
    }
}
