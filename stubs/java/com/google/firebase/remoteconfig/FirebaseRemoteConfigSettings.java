// Stand-in for Firebase Remote Config's settings (its servers are not reachable here): the fetch
// interval is accepted and dropped, as no fetch ever finds anything.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
