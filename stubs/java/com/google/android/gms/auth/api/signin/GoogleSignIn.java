// Stand-in for Google Sign-In (play-services-auth): no Google account service here, only the calls this app
// makes. The account chooser is a plain screen where the user types a name and an e-mail.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /** The account the chooser returned, or a failed task when the user backed out. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(AccountChooserActivity.EMAIL) == null)
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(AccountChooserActivity.NAME),
                data.getStringExtra(AccountChooserActivity.EMAIL)));
    }
}
