// Stand-in for Firebase Dynamic Links: no link service, only the calls this app makes.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Resolves a link without a server: a long dynamic link gives its "link" parameter, any other
 * link is taken as the deep link itself.
 */
public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Uri dynamicLinkUri) {
        String link = dynamicLinkUri.getQueryParameter("link");
        return Tasks.forResult(new PendingDynamicLinkData(link != null ? Uri.parse(link) : dynamicLinkUri));
    }
}
