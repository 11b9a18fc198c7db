// Stand-in for Firebase Auth (a sign-in service, not rebuilt here): what a sign-in gives back.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
