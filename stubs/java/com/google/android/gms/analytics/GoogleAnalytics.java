// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics): the real
// library is not served by any registry here (its -impl part is refused). Only the members the app
// calls; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Hands out Trackers that only log locally.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
