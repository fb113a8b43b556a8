/*
 * What an update check can offer: a newer version's code and name.
 */
package com.example.kapsul4d;

public final class UpdatePolicy {
    public static final class Offer {
        public final long versionCode;
        public final String versionName;

        public Offer(long versionCode, String versionName) {
            this.versionCode = versionCode;
            this.versionName = versionName;
        }
    }
}
