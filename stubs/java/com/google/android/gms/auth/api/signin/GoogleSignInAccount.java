// Stand-in for Google Sign-In (play-services-auth): an account made from the typed name and e-mail; the id
// follows from the e-mail, so the same e-mail is the same account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInAccount {

    private final String displayName;
    private final String email;
    private final String id;

    GoogleSignInAccount(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
        this.id = UUID.nameUUIDFromBytes(email.trim().toLowerCase().getBytes(StandardCharsets.UTF_8)).toString();
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return "stand-in-token-" + id;
    }

    /** No photo here. */
    public Uri getPhotoUrl() {
        return null;
    }
}
