/*
 * Fetches the loyalty history for the current client and hands the raw JSON to the caller's own
 * listeners.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyHistoryRequest extends PrettyBaseRequest<JSONObject> {


    public LoyaltyHistoryRequest(Context context, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        // The client ID is read from UserData when the request is built, so a request made before
        // the ID is known keeps the ID it read then.
        super(context, Method.GET, String.format(Constants.LOYALTY_HISTORY_URL, UserData.getClientID(context)),
                successListener, errorListener);
    }


    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(
                    response.data);
            return Response.success(new JSONObject(jsonString), null);
        } catch (JSONException je) {
            je.printStackTrace();
            // A parse failure is reported as a plain VolleyError that wraps the response, not as a
            // ParseError.
            return Response.error(new VolleyError(response));
        }
    }
}
