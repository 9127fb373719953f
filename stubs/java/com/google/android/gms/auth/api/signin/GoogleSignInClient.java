// Stand-in for Google Sign-In (play-services-auth): the sign-in intent opens the stand-in's account chooser.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, AccountChooserActivity.class);
    }
}
