// Stand-in for com.crashlytics.android.Crashlytics: the real library is not served by any registry
// here. Only what the app calls (the constructor, passed to Fabric.with). Nothing is reported.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Crash-reporting kit; here it reports nothing.
 */
public class Crashlytics extends Kit {

    @Override
    public String toString() {
        return "Crashlytics";
    }
}
