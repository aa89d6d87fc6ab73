// Stand-in for this project (whc.synnwang.com): stands for Google Sign-In's GoogleSignInAccount.
// Written from the app's calls only: an account is just its e-mail address.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
