// Stands in for the sign-in plug-in's lookup of the current user of a call.
package auth;

import authuser.FirebaseUserHolder;

public final class CallDataHelper {
    private CallDataHelper() {}

    public static FirebaseUserHolder getUserHolder(CallData data) {
        return data.currentUser;
    }
}
