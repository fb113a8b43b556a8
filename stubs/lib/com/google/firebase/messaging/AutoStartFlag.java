/*
 * Stand-in for the push library's switch of the client's automatic start; isEnabled() reads it.
 */
package com.google.firebase.messaging;

public final class AutoStartFlag {
    private volatile boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
