// Stand-in for this project (whc.synnwang.com): stands for Google Sign-In's GoogleSignInClient.
// Written from the app's calls only. See GoogleSignIn for the sign-in protocol.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }
}
