// Stand-in for Google Sign-In (a sign-in service, not rebuilt here): reads the account that the
// sign-in screen's result intent carries and keeps it as the last signed-in account.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class Auth {

    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {

        /** The extras email, displayName, id and idToken make the account; no email, no account. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            GoogleSignInAccount account = null;
            if (data != null && data.getStringExtra("email") != null) {
                account = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                        data.getStringExtra("displayName"), data.getStringExtra("idToken"));
                GoogleSignIn.setLastSignedInAccount(account);
            }
            return new GoogleSignInResult(account);
        }
    }
}
