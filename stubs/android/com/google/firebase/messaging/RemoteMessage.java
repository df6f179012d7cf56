// Stand-in for Firebase messaging's RemoteMessage (the real push messages come through the Play
// services app, which is not on these devices). A message is a Bundle of strings: "from", an
// optional "notification.body", and the data payload in the other keys.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String FROM = "from";
    private static final String NOTIFICATION_BODY = "notification.body";

    private final Bundle bundle;

    RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public String getFrom() {
        return bundle.getString(FROM);
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals(FROM) && !key.equals(NOTIFICATION_BODY)) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** Null when the message has no notification part. */
    public Notification getNotification() {
        String body = bundle.getString(NOTIFICATION_BODY);
        return body == null ? null : new Notification(body);
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
