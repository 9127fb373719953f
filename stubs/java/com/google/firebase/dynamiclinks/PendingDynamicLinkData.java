// Stand-in for Firebase Dynamic Links: no link service, only the calls this app makes.
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.os.Bundle;

public class PendingDynamicLinkData {

    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }

    /** No analytics data comes with a link resolved on the device. */
    public Bundle getExtensions() {
        return new Bundle();
    }
}
