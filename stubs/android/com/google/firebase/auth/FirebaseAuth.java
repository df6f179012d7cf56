// Stand-in for Firebase Auth (a sign-in service the app cannot reach here). The app signs in only
// after its own server has accepted the same email and password, so the stand-in accepts the
// account it is given; like the real one it refuses an empty email or password.
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            return Tasks.forException(new IllegalArgumentException("Given String is empty or null"));
        }
        return Tasks.forResult(new AuthResult() {
        });
    }
}
