// Stand-in for com.google.android.gms.appindexing.Action (play-services-appindexing): the real
// library is not served by any registry here. Only the members the app calls.
package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * A user action on an app page (type, title, deep link), as reported to AppIndex.
 */
public class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private final String type;
    private final String title;
    private final Uri uri;

    private Action(String type, String title, Uri uri) {
        this.type = type;
        this.title = title;
        this.uri = uri;
    }

    public static Action newAction(String type, String title, Uri uri) {
        return new Action(type, title, uri);
    }

    @Override
    public String toString() {
        return type + " " + title + " " + uri;
    }
}
