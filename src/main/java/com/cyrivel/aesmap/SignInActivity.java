/*
 * Signs the user in with Google, then into Firebase Authentication with the Google ID token, and
 * can sign the Google account out again. onCreate builds a GoogleSignInClient asking for email and
 * ID and routes both buttons to onClick, which first checks the network. signIn launches Google's
 * chooser; onActivityResult saves the account email in shared preferences under user_email, starts
 * the Firebase sign-in and refreshes the UI from the same result intent. updateUI, called from
 * onStart and after each result, switches the status text and which button group is visible.
 */
package com.cyrivel.aesmap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;

public class SignInActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SignInActivity";
    /**
     * Request code that onActivityResult checks to recognise the result of the intent launched by
     * signIn.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleSignInClient mGoogleSignInClient;
    private TextView mStatusTextView;
    private FirebaseAuth mFirebaseAuth;
    /**
     * Holds this activity for string lookups and dialogs inside the anonymous listeners.
     */
    private Context mcontext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
         mcontext = this;

        // Views
        mStatusTextView = findViewById(R.id.status);
        // Button listeners
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        findViewById(R.id.sign_out_button).setOnClickListener(this);


        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .build();

        // The client carries the options above; its sign-in intent and signOut both use them.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mFirebaseAuth = FirebaseAuth.getInstance();

        SignInButton signInButton = findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        signInButton.setColorScheme(SignInButton.COLOR_LIGHT);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Check if user is signed in (non-null) and update UI accordingly.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // A null account means nobody is signed in and gives the signed-out view.
        updateUI(account);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from mGoogleSignInClient.getSignInIntent();
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // On failure the saved email is overwritten with an empty string, so user_email
            // reflects the latest sign-in result.
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
                // commit writes the preference synchronously on the main thread and returns once
                // the write is done.
                getSharedPreferences(funcCommon.shareprefname, Context.MODE_PRIVATE).edit().putString("user_email", account.getEmail()).commit();

            } else {
                // Google Sign In failed, clear the stored e-mail
                getSharedPreferences(funcCommon.shareprefname, Context.MODE_PRIVATE).edit().putString("user_email","").commit();

            }


            // The same intent is read again as a Task; handleSignInResult shows the signed-in view
            // or, when the task holds an ApiException, the signed-out view.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());
        // A one-element array lets the anonymous listener write the message. The finally block
        // reads it before the listener runs, since onComplete is delivered later on the main
        // thread. So the dialog shows the failure text only when building the credential or
        // starting sign-in throws.
        final String[] message = {"Sign-In Success. "};

        try {
            AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
            mFirebaseAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());

                            message[0] = "Sign-In Success. ";
                            if (!task.isSuccessful()) {
                                message[0] = "Authentication failed. ";
                            } else {
                                FirebaseAuth.getInstance().getCurrentUser();
                                FirebaseInstanceId.getInstance().getToken();

                            }

                        }
                    });
        }catch (Exception ex){
            message[0] = "Authentication failed. ";
        }finally {
            // Runs on success and on exception, handing the message, an OK button label and
            // MainActivity.class to the inherited dialog helper.
            createSingleButtonDialog(mcontext, mcontext.getString(R.string.msg_title), message[0], mcontext.getString(R.string.btn_ok),null, MainActivity.class);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows the task's ApiException, which the catch turns into the
            // signed-out view.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully, show authenticated UI.
            updateUI(account);

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            updateUI(null);
        }
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The chosen account comes back through onActivityResult with RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOut() {
        // The listener does not check the task result, so the signed-out view and the logout
        // dialog appear once sign-out finishes, whatever its outcome.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        updateUI(null);
                        createSingleButtonDialog(mcontext, mcontext.getString(R.string.msg_title), "Logout Successful", mcontext.getString(R.string.btn_ok),null, MainActivity.class);

                    }
                });
    }

    private void revokeAccess() {
    }

    private void aclose() {

        finish();
    }

    private void restartApp() {
        Intent intent=new Intent(this, SplashedActivity.class);
        finish();
        System.exit(0);
        startActivity(intent);
    }

    private void backtoMenu(@Nullable GoogleSignInAccount account) {

        // Finishes this activity and starts it again with its original intent; account is not
        // read.
        Intent grt_intent = getIntent();
        this.finish();
        startActivity(grt_intent);
    }


    private void updateUI(@Nullable GoogleSignInAccount account) {
        if (account != null) {
            // When signed in, the status shows the display name through the signed_in_fmt string,
            // the sign-in button hides and the sign_out_and_disconnect group shows.
            mStatusTextView.setText(getString(R.string.signed_in_fmt, account.getDisplayName()));
            findViewById(R.id.sign_in_button).setVisibility(View.GONE);
            findViewById(R.id.sign_out_and_disconnect).setVisibility(View.VISIBLE);
        } else {
            mStatusTextView.setText(R.string.signed_out);
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            findViewById(R.id.sign_out_and_disconnect).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                // Both actions need a network connection; when offline only a short toast appears,
                // and no sign-in or sign-out starts.
                if (funcCommon.isNetworkAvailable(this)) {
                    signIn();
                }else
                {

                    Toast.makeText(this, getString(R.string.msg_turnon_internet), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sign_out_button:
                if (funcCommon.isNetworkAvailable(this)) {
                    signOut();
                }else
                {

                    Toast.makeText(this, getString(R.string.msg_turnon_internet), Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }
}
