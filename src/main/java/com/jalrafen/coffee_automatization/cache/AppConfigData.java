/*
 * Saves app-wide configuration that arrives as server JSON into one private SharedPreferences
 * file, and reads it back with defaults of "", false or PARSE. The nested PhoneMask, Keys and
 * Colors classes each copy chosen fields of a JSON object into named preference keys. The outer
 * class holds the loaded and have-cities/companies flags, the saved city, the raw cities JSON and
 * the chosen push service. Every accessor goes through getInstance, which caches the preferences
 * object in a static field, and every setter commits before returning. setKeys does not read the
 * stored push service; its caller picks which push section to store by passing the type in.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class AppConfigData {

    /**
     * Stores the phone input pattern and dialing code from one JSON object. optString returns ""
     * for an absent field, so a missing "pattern_android" or "code" is stored as an empty string
     * rather than failing.
     */
    public static class PhoneMask {

        private static String MASK = "mask";
        private static String CODE = "phone_code";

        public static void setMask(Context mContext, JSONObject data) {
            SharedPreferences.Editor editor = getEditor(mContext);
            // Within one editor the later put replaces this pending remove, so after commit the
            // key holds the new value.
            editor.remove(MASK);
            editor.putString(MASK, data.optString("pattern_android"));
            editor.remove(CODE);
            editor.putString(CODE, data.optString("code"));
            // commit writes synchronously on the calling thread, and the success flag it returns
            // is discarded here, as in every setter of this class.
            editor.commit();
        }

        /**
         * Returns "" until setMask has stored a value; getCode behaves the same way for the
         * dialing code.
         */
        public static String getMask(Context context) {
            return getInstance(context).getString(MASK, "");
        }

        public static String getCode(Context context) {
            return getInstance(context).getString(CODE, "");
        }
    }

    /**
     * The string fields are preference key names. The four FIREBASE_ names are also the field
     * names read from the JSON "android" object, so renaming one changes both the stored key and
     * the JSON field looked up.
     */
    public static class Keys {

        private static String PARSE_APP_KEY = "parse_app";
        private static String PARSE_CLIENT_KEY = "parse_client";
        private static String GOOGLE_ANALYTICS_KEY = "googleanalytics";
        private static String BRANCH_KEY = "branch";
        private static String YANDEX_METRICA_KEY = "yandex_metrica";
        private static String FIREBASE_BUNDLE_ID = "bundle_id";
        private static String FIREBASE_API_KEY = "api_key";
        private static String FIREBASE_GOOGLE_APP_ID = "google_app_id";
        private static String FIREBASE_GCM_SENDER_ID = "gcm_sender_id";

        /**
         * The JSON must hold a "ga" object. optJSONObject returns null when it is absent, and the
         * chained optString then throws NullPointerException. The same applies to "parse",
         * "jalrafen_push"/"android" or "firebase"/"android" in the branch that runs.
         */
        public static void setKeys(Context mContext, JSONObject data,
                                   int pushServiceType) {
            SharedPreferences.Editor editor = getEditor(mContext);
            editor.remove(GOOGLE_ANALYTICS_KEY);
            // "ga" is an object keyed by platform and only its "android" entry is stored, whereas
            // "branch" and "yandex_metrica" are read as plain top-level strings.
            editor.putString(GOOGLE_ANALYTICS_KEY, data.optJSONObject("ga")
                    .optString("android"));
            editor.remove(BRANCH_KEY);
            editor.putString(BRANCH_KEY, data.optString("branch"));
            editor.remove(YANDEX_METRICA_KEY);
            editor.putString(YANDEX_METRICA_KEY,
                    data.optString("yandex_metrica"));
            // Only PARSE and JALRAFEN are tested explicitly. FIREBASE and any other value fall
            // through to the "firebase" branch. Keys written only by a branch that did not run
            // keep whatever an earlier call stored.
            if (pushServiceType == REMOTEPUSHSERVICE.PARSE) {
                editor.remove(PARSE_APP_KEY);
                editor.putString(PARSE_APP_KEY, data.optJSONObject("parse")
                        .optString("app_key"));
                editor.remove(PARSE_CLIENT_KEY);
                editor.putString(PARSE_CLIENT_KEY, data.optJSONObject("parse")
                        .optString("client_key"));
            } else if (pushServiceType == REMOTEPUSHSERVICE.JALRAFEN) {
                // This branch writes the same four FIREBASE_ keys as the else branch, but reads
                // them from "jalrafen_push". The Firebase getters therefore return whichever of
                // the two sections was stored last.
                editor.remove(FIREBASE_BUNDLE_ID);
                editor.putString(FIREBASE_BUNDLE_ID,
                        data.optJSONObject("jalrafen_push")
                                .optJSONObject("android")
                                .optString(FIREBASE_BUNDLE_ID));
                editor.remove(FIREBASE_API_KEY);
                editor.putString(FIREBASE_API_KEY,
                        data.optJSONObject("jalrafen_push")
                                .optJSONObject("android")
                                .optString(FIREBASE_API_KEY));
                editor.remove(FIREBASE_GOOGLE_APP_ID);
                editor.putString(FIREBASE_GOOGLE_APP_ID,
                        data.optJSONObject("jalrafen_push")
                                .optJSONObject("android")
                                .optString(FIREBASE_GOOGLE_APP_ID));
                editor.remove(FIREBASE_GCM_SENDER_ID);
                editor.putString(FIREBASE_GCM_SENDER_ID,
                        data.optJSONObject("jalrafen_push")
                                .optJSONObject("android")
                                .optString(FIREBASE_GCM_SENDER_ID));
            } else {
                editor.remove(FIREBASE_BUNDLE_ID);
                editor.putString(FIREBASE_BUNDLE_ID,
                        data.optJSONObject("firebase").optJSONObject("android")
                                .optString(FIREBASE_BUNDLE_ID));
                editor.remove(FIREBASE_API_KEY);
                editor.putString(FIREBASE_API_KEY,
                        data.optJSONObject("firebase").optJSONObject("android")
                                .optString(FIREBASE_API_KEY));
                editor.remove(FIREBASE_GOOGLE_APP_ID);
                editor.putString(FIREBASE_GOOGLE_APP_ID,
                        data.optJSONObject("firebase").optJSONObject("android")
                                .optString(FIREBASE_GOOGLE_APP_ID));
                editor.remove(FIREBASE_GCM_SENDER_ID);
                editor.putString(FIREBASE_GCM_SENDER_ID,
                        data.optJSONObject("firebase").optJSONObject("android")
                                .optString(FIREBASE_GCM_SENDER_ID));
            }
            editor.commit();

        }

        /**
         * The Parse keys read "" unless a setKeys call with PARSE has stored them. That holds for
         * each getter below whose key was never written.
         */
        public static String getParseAppKey(Context context) {
            return getInstance(context).getString(PARSE_APP_KEY, "");
        }

        public static String getParseClientKey(Context context) {
            return getInstance(context).getString(PARSE_CLIENT_KEY, "");
        }

        public static String getGoogleAnalyticsKey(Context context) {
            return getInstance(context).getString(GOOGLE_ANALYTICS_KEY, "");
        }

        public static String getBranchKey(Context context) {
            return getInstance(context).getString(BRANCH_KEY, "");
        }

        public static String getYandexMetricaKey(Context context) {
            return getInstance(context).getString(YANDEX_METRICA_KEY, "");
        }

        public static String getFirebaseBundleId(Context context) {
            return getInstance(context).getString(FIREBASE_BUNDLE_ID, "");
        }

        public static String getFirebaseApiKey(Context context) {
            return getInstance(context).getString(FIREBASE_API_KEY, "");
        }

        public static String getFirebaseGoogleAppId(Context context) {
            return getInstance(context)
                    .getString(FIREBASE_GOOGLE_APP_ID, "");
        }

        public static String getFirebaseGcmSenderId(Context context) {
            return getInstance(context)
                    .getString(FIREBASE_GCM_SENDER_ID, "");
        }
    }

    /**
     * Integer codes that setKeys compares against and that setRemotePushService stores. Any other
     * int passed to setKeys is handled like FIREBASE.
     */
    public static class REMOTEPUSHSERVICE {
        public final static int PARSE = 0;
        public final static int JALRAFEN = 1;
        public final static int FIREBASE = 2;
    }

    /**
     * Stores server color strings after converting them to the '#' form, and returns the converted
     * strings, or "" when a color was never stored.
     */
    public static class Colors {

        private static String BASE_COLOR = "base_color";
        private static String BASE_TEXT_COLOR = "base_text_color";
        private static String TOOLBAR_TEXT_COLOR = "toolbar_text_color";
        private static String TOOLBAR_COLOR = "toolbar_color";
        private static String ADDITIONAL_TEXT_COLOR = "additional_text_color";
        private static String ERROR_COLOR = "error_color";
        private static String STATUS_BAR_COLOR = "statusbar_color";
        private static String NAVIGATION_BAR_COLOR = "navigation_bar_color";

        public static void setColors(Context mContext, JSONObject data) {
            SharedPreferences.Editor editor = getEditor(mContext);
            editor.remove(BASE_COLOR);
            // replaceFirst treats "FF" as a regular expression and replaces its first occurrence
            // anywhere in the string, so "FF1E88E5" becomes "#1E88E5". A missing field comes back
            // from optString as "" and is stored as "".
            editor.putString(BASE_COLOR,
                    data.optString(BASE_COLOR).replaceFirst("FF", "#"));
            editor.remove(TOOLBAR_TEXT_COLOR);
            editor.putString(TOOLBAR_TEXT_COLOR,
                    data.optString(TOOLBAR_TEXT_COLOR).replaceFirst("FF", "#"));
            editor.remove(TOOLBAR_COLOR);
            editor.putString(TOOLBAR_COLOR,
                    data.optString(TOOLBAR_COLOR).replaceFirst("FF", "#"));
            editor.remove(ADDITIONAL_TEXT_COLOR);
            editor.putString(ADDITIONAL_TEXT_COLOR,
                    data.optString(ADDITIONAL_TEXT_COLOR).replaceFirst("FF",
                            "#"));
            editor.remove(STATUS_BAR_COLOR);
            editor.putString(STATUS_BAR_COLOR,
                    data.optString(STATUS_BAR_COLOR).replaceFirst("FF", "#"));
            editor.remove(NAVIGATION_BAR_COLOR);
            editor.putString(NAVIGATION_BAR_COLOR,
                    data.optString(NAVIGATION_BAR_COLOR).replaceFirst("FF", "#"));
            editor.remove(ERROR_COLOR);
            editor.putString(ERROR_COLOR,
                    data.optString(ERROR_COLOR).replaceFirst("FF", "#"));
            editor.remove(BASE_TEXT_COLOR);
            editor.putString(BASE_TEXT_COLOR,
                    data.optString(BASE_TEXT_COLOR).replaceFirst("FF", "#"));
            editor.commit();
        }

        public static String getBaseColor(Context context) {
            return getInstance(context).getString(BASE_COLOR, "");
        }

        public static String getToolbarTextColor(Context context) {
            return getInstance(context).getString(TOOLBAR_TEXT_COLOR, "");
        }

        public static String getToolbarColor(Context context) {
            return getInstance(context).getString(TOOLBAR_COLOR, "");
        }

        public static String getAdditionalTextColor(Context context) {
            return getInstance(context).getString(ADDITIONAL_TEXT_COLOR, "");
        }

        public static String getStatusBarColor(Context context) {
            return getInstance(context).getString(STATUS_BAR_COLOR, "");
        }

        public static String getNavigationBarColor(Context context) {
            return getInstance(context).getString(
                    NAVIGATION_BAR_COLOR, "");
        }

        public static String getErrorColor(Context context) {
            return getInstance(context).getString(ERROR_COLOR, "");
        }

        public static String getBaseTextColor(Context context) {
            return getInstance(context).getString(BASE_TEXT_COLOR, "");
        }
    }

    /**
     * Shared by all nested classes and the outer accessors; it stays null until the first
     * getInstance call.
     */
    private static SharedPreferences mSettings;
    /**
     * Name of the preferences file. A different name would open a separate file, and values
     * already saved under this one would no longer be read.
     */
    private static String APP_CONFIG_DATA = "app_config.emp";

    private static String HAVE_CITIES = "cities";
    private static String HAVE_COMPANIES = "companies";
    private static String APP_CONFIG_LOADED = "loaded";
    private static String REMOTE_PUSH_SERVICE = "remote_push_service";
    private static String SAVED_CITY = "saved_city";
    private static String CITIES = "all_cities";

    /**
     * The first call caches the preferences object statically for the life of the process, so
     * later contexts are ignored.
     */
    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null)
            mSettings = context.getSharedPreferences(APP_CONFIG_DATA, Context.MODE_PRIVATE);
        return mSettings;
    }

    /**
     * Each call returns a new editor. Its changes stay pending until commit, so callers that edit
     * directly must commit themselves.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }

    /**
     * The have-cities and have-companies flags both read false until their setters store a value.
     */
    public static boolean getHaveCities(Context context) {
        return getInstance(context).getBoolean(HAVE_CITIES, false);
    }

    public static void setHaveCities(Context context, boolean haveCities) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(HAVE_CITIES);
        editor.putBoolean(HAVE_CITIES, haveCities);
        editor.commit();
    }

    public static boolean getHaveCompanies(Context context) {
        return getInstance(context).getBoolean(HAVE_COMPANIES, false);
    }

    public static void setHaveCompanies(Context context, boolean haveCompanies) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(HAVE_COMPANIES);
        editor.putBoolean(HAVE_COMPANIES, haveCompanies);
        editor.commit();
    }

    public static String getSavedCity(Context context) {
        return getInstance(context).getString(SAVED_CITY, "");
    }

    public static void setSavedCity(Context context, String city) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(SAVED_CITY);
        editor.putString(SAVED_CITY, city);
        editor.commit();
    }

    /**
     * Falls back to PARSE (0) when setRemotePushService has never run.
     */
    public static int getRemotePushService(Context context) {
        return getInstance(context).getInt(REMOTE_PUSH_SERVICE, REMOTEPUSHSERVICE.PARSE);
    }

    public static void setRemotePushService(Context context,
                                            int remotePushService) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(REMOTE_PUSH_SERVICE);
        editor.putInt(REMOTE_PUSH_SERVICE, remotePushService);
        editor.commit();
    }

    /**
     * The cities list is kept as the raw JSON string handed to setCities and is not parsed here;
     * it reads "" when never stored.
     */
    public static String getCities(Context context) {
        return getInstance(context).getString(CITIES, "");
    }

    public static void setCities(Context context, String citiesJson) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(CITIES);
        editor.putString(CITIES, citiesJson);
        editor.commit();
    }
    /**
     * No method in this class sets this flag after setKeys or setColors, so callers must call
     * setAppConfigLoaded themselves.
     */
    public static boolean getAppConfigLoaded(Context context) {
        return getInstance(context).getBoolean(APP_CONFIG_LOADED, false);
    }

    public static void setAppConfigLoaded(Context context, boolean loaded) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(APP_CONFIG_LOADED);
        editor.putBoolean(APP_CONFIG_LOADED, loaded);
        editor.commit();
    }

}
