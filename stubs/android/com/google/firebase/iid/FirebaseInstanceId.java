// Stand-in for Firebase IID's FirebaseInstanceId (the real push registration needs the Play services
// app on the device and a Firebase project). The ID and token are made once at random and kept in
// the application's SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final SharedPreferences preferences;

    private FirebaseInstanceId(Context context) {
        preferences = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
    }

    /** @throws IllegalStateException when no application is running in this process */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(application());
        }
        return instance;
    }

    // Like the real one, which takes the application from its init provider, it needs no context.
    private static Context application() {
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application != null) {
                return application;
            }
        } catch (ReflectiveOperationException ignored) {
        }
        throw new IllegalStateException("No application in this process");
    }

    public Task<InstanceIdResult> getInstanceId() {
        String id = value("id", 8);
        String token = id + ":" + value("token", 96);
        return Tasks.forResult(() -> token);
    }

    private synchronized String value(String key, int randomBytes) {
        String value = preferences.getString(key, null);
        if (value == null) {
            byte[] bytes = new byte[randomBytes];
            new SecureRandom().nextBytes(bytes);
            value = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            preferences.edit().putString(key, value).apply();
        }
        return value;
    }
}
