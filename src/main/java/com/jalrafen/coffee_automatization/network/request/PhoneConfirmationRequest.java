/*
 * Posts a phone number and the code the user typed as form parameters to the phone confirmation
 * endpoint. The reply goes to the caller's listener as a JSONObject only when the status is 200
 * and the body is valid JSON; any other status, or an unparseable body, reaches the error
 * listener.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneConfirmationRequest extends PrettyBaseRequest<JSONObject> {
    private String phone;
    private String code;

    public PhoneConfirmationRequest(final Context mContext,
                                    final String         phone,
                                    final String         code,
                                    Response.Listener<JSONObject> responseListener,
                                    Response.ErrorListener errorListener) {
        super(mContext, Request.Method.POST, Constants.PHONE_CONFIRMATION_URL, responseListener, errorListener);
        this.phone = phone;
        this.code = code;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // A non-200 status is wrapped with its raw NetworkResponse, so the error listener can
        // still read the status code and body.
        if (response.statusCode == 200) {
            try {
                return Response.success(new JSONObject(new String(response.data)), null);
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that is not JSON becomes a plain VolleyError around the JSONException,
                // not a ParseError.
                return Response.error(new VolleyError(e));
            }
        } else {
            return Response.error(new VolleyError(response));
        }
    }

    /**
     * Both values are sent exactly as passed to the constructor, without trimming or checks.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        return params;
    }
}
