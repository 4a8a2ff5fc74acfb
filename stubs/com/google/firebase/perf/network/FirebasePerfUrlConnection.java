// Stand-in for com.google.firebase.perf.network.FirebasePerfUrlConnection (firebase-perf): with no
// Firebase project configured here, connections are returned as they are, without timing.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
