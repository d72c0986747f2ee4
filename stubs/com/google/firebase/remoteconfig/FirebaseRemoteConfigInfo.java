/*
 * Reports only the settings, with no fetch time or status.
 */
package com.google.firebase.remoteconfig;

/**
 * Stand-in for Remote Config's state report (the real SDK is not served here).
 */
public class FirebaseRemoteConfigInfo {
    private final FirebaseRemoteConfigSettings configSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
