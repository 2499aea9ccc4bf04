/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the service that FCM hands a
 * new token and each received message to. Here whoever delivers a push calls these methods.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

public class FirebaseMessagingService extends Service {

    public void onNewToken(@NonNull String token) {
    }

    public void onMessageReceived(@NonNull RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
