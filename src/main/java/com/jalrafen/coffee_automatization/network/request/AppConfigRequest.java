package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET of the app configuration: service keys, push service, company/city flags, and optionally
 * the colour scheme and phone mask. Both forms store "colors" and "phone_mask" while parsing. The
 * caller's form leaves everything else to its listener; the silent form stores the keys and flags
 * itself.
 */
public class AppConfigRequest extends PrettyBaseRequest<JSONObject> {

    public AppConfigRequest(Context context, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.APP_CONFIG_URL, listener, errorListener);
    }

    /**
     * Refreshes the stored configuration without telling anyone. A reply without the required
     * "keys" objects keeps the old keys (AppConfigData.Keys.setKeys commits nothing when it
     * throws).
     */
    public AppConfigRequest(final Context context) {
        super(context, Method.GET, Constants.APP_CONFIG_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppConfigData.setHaveCities(context, response.optBoolean("has_cities"));
                AppConfigData.setHaveCompanies(context, response.optBoolean("has_companies"));
                int pushService = response.optInt("remote_push_service");
                try {
                    AppConfigData.Keys.setKeys(context, response.optJSONObject("keys"), pushService);
                } catch (Exception e) {
                    Helper.logError("APP_CONFIG", "keys not stored: " + e.toString());
                }
                AppConfigData.setRemotePushService(context, pushService);
                AppConfigData.setAppConfigLoaded(context, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only printed; the stored configuration stays as it was.
                error.printStackTrace();
            }
        });
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject config = new JSONObject(new String(response.data));
            // Stored for both forms, each only when the object is present.
            JSONObject colors = config.optJSONObject("colors");
            if (colors != null) {
                AppConfigData.Colors.setColors(mContext, colors);
            }
            JSONObject phoneMask = config.optJSONObject("phone_mask");
            if (phoneMask != null) {
                AppConfigData.PhoneMask.setMask(mContext, phoneMask);
            }
            return Response.success(config, null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
