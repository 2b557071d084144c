// Stands in for the sign-in plug-in's call argument: it carries the current user, null when none.
package auth;

import authuser.FirebaseUserHolder;

public final class CallData {
    public final FirebaseUserHolder currentUser;

    public CallData(FirebaseUserHolder currentUser) {
        this.currentUser = currentUser;
    }
}
