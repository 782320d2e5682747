/*
 * Sets up process-wide services when the app starts: Firebase unless the configured push service
 * is Parse, then Parse with an automatic user, a public-read default ACL and a background
 * installation save, then Yandex metrics for matching flavors. The constructor stores the instance
 * so static callers can reach it through getInstance. The analytics tracker is created lazily and
 * cached in a map under the instance lock. MultiDex is installed in attachBaseContext, which the
 * framework calls before onCreate.
 */
package com.jalrafen.coffee_automatization;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.yandex.metrica.YandexMetrica;

import io.branch.referral.BranchApp;

import java.util.HashMap;

public class ApplicationClass extends BranchApp {

    /**
     * Set only by the constructor, so getInstance returns null until the framework has created the
     * Application object.
     */
    private static ApplicationClass instance;
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap< >();

    public ApplicationClass(){
        instance = this;
    }

    public static ApplicationClass getInstance(){
        return instance;
    }

    /**
     * Initializes Firebase only when the stored API key is non-empty; the app id and sender id are
     * passed as read, even if they are empty.
     */
    public static void initializeFirebase(Context context) {
        String applicationId = AppConfigData.Keys.getFirebaseGoogleAppId(context);
        String senderId = AppConfigData.Keys.getFirebaseGcmSenderId(context);
        String apiKey = AppConfigData.Keys.getFirebaseApiKey(context);

        if(!TextUtils.isEmpty(apiKey)){
            FirebaseOptions firebaseOptions = new FirebaseOptions.Builder()
                    .setApiKey(apiKey)
                    .setApplicationId(applicationId)
                    .setGcmSenderId(senderId)
                    .build();
            FirebaseApp.initializeApp(context, firebaseOptions);
        }
    }

    private void initializeParse() {
        String parseID = getString(R.string.parse_id), parseKey = getString(R.string.parse_key);
        // Config values replace both resource keys only when the config app key is non-empty; the
        // app key becomes the id argument and the client key the key argument.
        if (!TextUtils.isEmpty(AppConfigData.Keys.getParseAppKey(getApplicationContext()))) {
            parseID = AppConfigData.Keys.getParseAppKey(getApplicationContext());
            parseKey= AppConfigData.Keys.getParseClientKey(getApplicationContext());
        }
        // Any exception is printed and swallowed, so a failure at one step skips the steps after
        // it without stopping app startup.
        try {
            Parse.initialize(this, parseID, parseKey);
            Parse.setLogLevel(Parse.LOG_LEVEL_ERROR);
            ParseUser.enableAutomaticUser();
            ParseACL defaultACL = new ParseACL();
            defaultACL.setPublicReadAccess(true);
            ParseACL.setDefaultACL(defaultACL, true);
            ParseInstallation.getCurrentInstallation().saveInBackground();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Parse push skips Firebase; Parse is set up either way.
        int remotePushService =  AppConfigData.getRemotePushService(getApplicationContext());
        if (remotePushService != AppConfigData.REMOTEPUSHSERVICE.PARSE) {
            initializeFirebase(getApplicationContext());
        }
        initializeParse();

        // Flavors are matched by substring, so a flavor name containing both words would run both
        // activation blocks, one after the other.
        if (BuildConfig.FLAVOR.contains("panda")) {
            YandexMetrica.activate(getApplicationContext(), "YANDEX_METRICA_API_KEY_PANDA");
            YandexMetrica.enableActivityAutoTracking(this);
        }
        if (BuildConfig.FLAVOR.contains("orangexpress")) {
            YandexMetrica.activate(getApplicationContext(), "YANDEX_METRICA_API_KEY_ORANGEXPRESS");
            YandexMetrica.enableActivityAutoTracking(this);
        }

    }

    /**
     * Returns the cached app tracker, creating it on the first call made while the Google
     * Analytics key is non-empty; with no key and nothing cached it returns null, so callers must
     * check for null. Once a tracker is cached, later calls return it even if the key has since
     * become empty, because the first condition fails and the else-if is skipped.
     */
    synchronized Tracker getTracker() {
        if(!mTrackers.containsKey(TrackerName.APP_TRACKER) && !TextUtils.isEmpty(AppConfigData.Keys.getGoogleAnalyticsKey(getBaseContext()))){
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(AppConfigData.Keys.getGoogleAnalyticsKey(getBaseContext()));
            mTrackers.put(TrackerName.APP_TRACKER, t);
        } else if(!mTrackers.containsKey(TrackerName.APP_TRACKER))
            return null;

        return mTrackers.get(TrackerName.APP_TRACKER);
    }

    public enum TrackerName {
        APP_TRACKER,
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so that secondary dex files are loaded before onCreate touches
        // any class they hold.
        MultiDex.install(this);
    }
}
