/*
 * Stand-in for the push library's client, one per process: autoStart is its automatic-start flag,
 * and onProxiedNotification handles a notification that the system showed on its behalf by
 * counting it.
 */
package com.google.firebase.messaging;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    public final AutoStartFlag autoStart = new AutoStartFlag();
    public int proxiedNotifications;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized void onProxiedNotification() {
        proxiedNotifications++;
    }
}
