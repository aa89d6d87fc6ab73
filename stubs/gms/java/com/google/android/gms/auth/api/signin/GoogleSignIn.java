// Stand-in for this project (whc.synnwang.com): stands for Google Sign-In's GoogleSignIn.
// Written from the app's calls only; there is no Google account picker here.
//
// Protocol:
// - GoogleSignInClient.getSignInIntent() is new Intent(ACTION_SIGN_IN)
//   ("com.google.android.gms.auth.SIGN_IN"); nothing handles it, a test plays the picker.
// - The reply Intent (the data given to onActivityResult) carries the chosen account's e-mail
//   as the String extra EXTRA_EMAIL ("email"). getSignedInAccountFromIntent(reply) gives that
//   account and remembers it as signed in; a null reply or one without a non-empty e-mail gives
//   a task whose getResult throws ApiException with status code SIGN_IN_CANCELLED (12501).
// - The signed-in account is kept in SharedPreferences "gms_signin" (MODE_PRIVATE), key "email",
//   of the application context last given to getClient, so it survives app restarts;
//   getLastSignedInAccount(context) reads it back from the context's SharedPreferences, or null.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_EMAIL = "email";

    private static final int SIGN_IN_CANCELLED = 12501;
    private static final String PREFS = "gms_signin";
    private static final String KEY_EMAIL = "email";

    private static Context appContext; // where a sign-in from getSignedInAccountFromIntent is kept

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null || email.isEmpty()) {
            return completed(null);
        }
        if (appContext != null) {
            prefs(appContext).edit().putString(KEY_EMAIL, email).commit();
        }
        return completed(new GoogleSignInAccount(email));
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = prefs(context).getString(KEY_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Task<GoogleSignInAccount> completed(final GoogleSignInAccount account) {
        return new Task<GoogleSignInAccount>() {
            @Override
            public <X extends Throwable> GoogleSignInAccount getResult(Class<X> exceptionType) throws X {
                if (account != null) {
                    return account;
                }
                ApiException failure = new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled");
                if (exceptionType.isInstance(failure)) {
                    throw exceptionType.cast(failure);
                }
                throw new IllegalStateException(failure);
            }
        };
    }
}
