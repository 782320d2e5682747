/*
 * Posts a phone number with the stored client id to the phone verification endpoint and hands the
 * JSON reply to the caller's listener. Success requires status 200 and a JSON body, and everything
 * else becomes a VolleyError for the error listener.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerificationRequest extends PrettyBaseRequest<JSONObject> {
    private String phone;

    public PhoneVerificationRequest(final Context mContext,
                                    final String  phone,
                                    Response.Listener<JSONObject> responseListener,
                                    Response.ErrorListener errorListener) {
        super(mContext, Request.Method.POST, Constants.PHONE_VERIFICATION_URL, responseListener, errorListener);
        this.phone = phone;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Any other status is wrapped with its NetworkResponse, so the error listener keeps access
        // to the status code and body.
        if (response.statusCode == 200) {

            try {
                return Response.success(new JSONObject(new String(response.data)), null);
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON parse failure is reported as a VolleyError around the JSONException.
                return Response.error(new VolleyError(e));
            }
        } else {
            return Response.error(new VolleyError(response));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // The client id is read from UserData when Volley builds the body, not when the request is
        // constructed.
        params.put("client_id", UserData.getClientID(mContext));
        return params;
    }
}
