// Stands in for the sign-in library's user; there is no sign-in service, so the user holds its ID token.
package authuser;

public abstract class FirebaseUserHolder {
    public FirebaseAuthResult idToken;
}
