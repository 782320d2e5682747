/*
 * Registers the device by POSTing the current client id, the device phone number when readable,
 * the Android id and the saved share data. On success the listener stores a returned client id,
 * queues the news request and subscribes to that id's push topic. It also fills empty local
 * profile fields once, pulls data from the IIKO app when IIKOConnector asks for it and logs
 * analytics. userRegistered is called once on each path (success, parse failure or network error),
 * so the caller can continue whatever the outcome.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessaging;
import com.parse.ParsePush;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.RegisterCallback;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.IIKOConnector;
import com.jalrafen.coffee_automatization.util.PermissionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends PrettyBaseRequest<JSONObject> {

    /**
     * Static, so the number read by the latest constructor is shared by all instances. It is kept
     * when a later constructor cannot read a number.
     */
    protected static String phone;

    public RegisterRequest(final Context context, final RegisterCallback callback) {
        super(context, Method.POST, Constants.REGISTER_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Helper.logError("REGISTER: " + response.toString());
                            // optString gives an empty string when "client_id" is absent. In that
                            // case nothing inside the check runs and the stored id stays as it
                            // was.
                            String clientID = response.optString("client_id");
                            if (!TextUtils.isEmpty(clientID)) {
                                UserData.setClientID(context, clientID);
                                VolleyRequestQueue.getInstance(context)
                                        .add(new PromoRequest(context));
                                // The topic name is "client_" plus the id, registered with Parse
                                // or Firebase depending on the configured push service.
                                if (AppConfigData.getRemotePushService(context) == AppConfigData.REMOTEPUSHSERVICE.PARSE) {
                                    ParsePush.subscribeInBackground("client_" + clientID);
                                } else {
                                    FirebaseMessaging.getInstance().
                                            subscribeToTopic("client_" + clientID);
                                }
                                // Updating the shared static makes later requests send the new id
                                // in the Client-Id header and in getParams.
                                CLIENT_ID_VALUE = clientID;
                            }
                            // Profile values from the server are copied only the first time, and
                            // only into fields the user has left empty. The flag then stops later
                            // registrations from touching them.
                            if(!UserData.getPhoneSent(context)) {
                                String name = response.optString("client_name");
                                if (!TextUtils.isEmpty(name))
                                    if (TextUtils.isEmpty(UserData.getUserName(context)))
                                        UserData.setUserName(context, name);

                                String mail = response.optString("client_email");
                                if (!TextUtils.isEmpty(mail))
                                    if (TextUtils.isEmpty(UserData.getUserMail(context)))
                                        UserData.setUserMail(context, mail);
                                if (!TextUtils.isEmpty(phone))
                                    if (TextUtils.isEmpty(UserData.getUserPhone(context)))
                                        UserData.setUserPhone(context, phone);
                                UserData.setPhoneSent(context, true);
                            }
                            if(IIKOConnector.isIIKOUpdate(context)){
                                IIKOConnector.getUserDataFromIIKOApp(context);
                                IIKOConnector.getAddressFromIIKOApp(context);
                                IIKOConnector.getCardsFromIIKOApp(context);
                            }

                            AnalyticsTracker.sendEvent(context, R.string.startScreen,
                                    "user_register_success", clientID);

                        } catch (Exception e) {
                            AnalyticsTracker.sendEvent(context, R.string.startScreen,
                                    "user_register_parse_error", "sorry :(");
                        }
                        callback.userRegistered();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                AnalyticsTracker.sendEvent(context, R.string.startScreen,
                        "user_register_failed", error.getLocalizedMessage());
                callback.userRegistered();
            }
        });
        // The number is read only when READ_SMS is granted, or on API levels below M, where
        // permissions are granted at install time.
        if (PermissionManager.hasPermission(context, Manifest.permission.READ_SMS) ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phone = "";
            phone = telephonyManager.getLine1Number();
            // getLine1Number may return null or an empty string, both of which isEmpty covers. A
            // plus sign is removed, so "+100" becomes "100".
            if (!TextUtils.isEmpty(phone) && phone.contains("+")) {
                phone = telephonyManager.getLine1Number().replace("+", "");
            }
        }

    }

    @Override
    public Map<String, String> getParams() {
        String branchInfo = UserData.getBranchInfo(mContext);
        Map<String, String> params = new HashMap<>();
        // CLIENT_ID_VALUE can still be null before the first successful registration.
        params.put("client_id", CLIENT_ID_VALUE);
        // The phone is left out only when no number was ever read. An empty string returned by the
        // device is still sent.
        if (phone != null)
            params.put("device_phone", phone);
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("android_id", androidId);
        params.put("share_data", branchInfo);

        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new VolleyError(e));
        }
    }
}
