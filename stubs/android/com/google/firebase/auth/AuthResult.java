// Stand-in for Firebase Auth's AuthResult (a sign-in service the app cannot reach here): the result
// of a sign-in; the app reads nothing from it.
package com.google.firebase.auth;

public interface AuthResult {
}
