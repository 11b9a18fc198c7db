// Stand-in for Firebase Auth (a sign-in service, not rebuilt here): a Google id token to sign in
// with.
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
