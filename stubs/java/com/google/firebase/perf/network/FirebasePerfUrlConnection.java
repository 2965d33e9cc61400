// Stand-in for Firebase Performance Monitoring (its servers are not reachable here): nothing is
// measured, the connection is handed back as it is.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
