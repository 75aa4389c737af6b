// Stand-in for Firebase Auth's FirebaseUser (firebase-auth, not served here).
package com.google.firebase.auth;

public abstract class FirebaseUser {
}
