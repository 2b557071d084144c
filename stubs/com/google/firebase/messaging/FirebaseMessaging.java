// Stands in for the messaging service; only its auto-init setting is kept (h sets it, e.b() reads it).
package com.google.firebase.messaging;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public final AutoInit e = new AutoInit();

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void h(boolean enabled) {
        this.e.enabled = enabled;
    }

    public static final class AutoInit {
        public volatile boolean enabled = true;

        public boolean b() {
            return this.enabled;
        }
    }
}
