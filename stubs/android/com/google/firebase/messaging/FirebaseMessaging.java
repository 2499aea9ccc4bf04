/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (FCM needs Google's servers for a
 * token and for delivery, which these machines cannot reach): it makes this install's token
 * itself and keeps the topics it is asked to join, so a test can see them.
 */
package com.google.firebase.messaging;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final String token;
    private final Set<String> topics = new TreeSet<>();

    private FirebaseMessaging() {
        SecureRandom random = new SecureRandom();
        token = Long.toHexString(random.nextLong()) + ":" + Long.toHexString(random.nextLong());
    }

    @NonNull
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    @NonNull
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    @NonNull
    public synchronized Task<Void> subscribeToTopic(@NonNull String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    @NonNull
    public synchronized Task<Void> unsubscribeFromTopic(@NonNull String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    /** The topics this install is subscribed to. */
    public synchronized Set<String> topics() {
        return Collections.unmodifiableSet(new TreeSet<>(topics));
    }
}
