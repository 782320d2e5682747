// Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics): the real library
// is not served by any registry here. Only the members the app calls; hits are logged, not sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Keeps the current screen name and logs each hit with it.
 */
public class Tracker {

    private static final String TAG = "Tracker";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.d(TAG, trackingId + " screen=" + screenName + " " + params);
    }
}
