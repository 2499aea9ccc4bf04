/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: a push as it arrives, a bundle whose
 * "gcm.notification.*" entries make its notification and whose other entries are its data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION = "gcm.notification.";
    private final Bundle bundle;

    public RemoteMessage(@NonNull Bundle bundle) {
        this.bundle = bundle;
    }

    @Nullable
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith(NOTIFICATION)) return new Notification();
        }
        return null;
    }

    @NonNull
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        // Only keys under gcm.notification. are left out here, whereas the real class also drops
        // other reserved keys, such as those under google. and gcm.
        for (String key : bundle.keySet()) {
            if (!key.startsWith(NOTIFICATION)) data.put(key, bundle.getString(key));
        }
        return data;
    }

    public class Notification {
        private String get(String field) {
            return bundle.getString(NOTIFICATION + field);
        }

        @Nullable
        public String getTitle() {
            return get("title");
        }

        @Nullable
        public String getTitleLocalizationKey() {
            return get("title_loc_key");
        }

        @Nullable
        public String getBody() {
            return get("body");
        }

        @Nullable
        public String getBodyLocalizationKey() {
            return get("body_loc_key");
        }

        @Nullable
        public String getIcon() {
            return get("icon");
        }

        @Nullable
        public String getSound() {
            return get("sound");
        }

        @Nullable
        public String getClickAction() {
            return get("click_action");
        }
    }
}
