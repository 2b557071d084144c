// Stands in for the messaging service; only its auto-init setting is kept.
package com.google.firebase.messaging;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public final AutoInit autoInit = new AutoInit();

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Only sets the field; the real method also persists it.
     */
    public void setAutoInitEnabled(boolean enabled) {
        this.autoInit.enabled = enabled;
    }

    public static final class AutoInit {
        public volatile boolean enabled = true;

        public boolean isEnabled() {
            return this.enabled;
        }
    }
}
