/*
 * Stand-in for the push service's client (Firebase Cloud Messaging), which issues and deletes
 * tokens only through Google Play services and Google's servers, neither of them here. It issues
 * tokens itself: getToken gives the same token until deleteToken removes it, and the next
 * getToken issues a new one.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null)
            token = UUID.randomUUID().toString();
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }
}
