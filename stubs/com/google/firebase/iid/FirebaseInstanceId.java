/*
 * Stand-in for the push SDK's instance id, which needs Google's servers: the instance makes its
 * token once, from a random UUID, and keeps it.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * This never returns null, though the real one can before registration.
     */
    public String getToken() {
        return token;
    }
}
