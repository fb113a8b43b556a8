/*
 * Stand-in for the push library's client, one per process: f is its automatic-start flag, and e()
 * handles a notification that the system showed on its behalf by counting it.
 */
package com.google.firebase.messaging;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    public final AutoStartFlag f = new AutoStartFlag();
    public int proxiedNotifications;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized void e() {
        proxiedNotifications++;
    }
}
