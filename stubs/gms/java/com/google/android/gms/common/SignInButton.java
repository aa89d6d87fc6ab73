// Stand-in for this project (whc.synnwang.com): stands for Google Sign-In's SignInButton.
// Written from the app's calls only: a plain Button inflated from XML; setSize has no effect.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {
    public static final int SIZE_STANDARD = 0;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Sign in with Google");
        }
    }

    public void setSize(int size) {
    }
}
