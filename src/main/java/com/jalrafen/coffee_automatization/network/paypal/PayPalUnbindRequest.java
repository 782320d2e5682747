/*
 * POSTs the stored client id to the unbind URL and reports the result to the PayPalCallback. The
 * reply is parsed as JSON on Volley's thread. A JSON object reaches successResponse, while a
 * network failure or a non-JSON body reaches errorResponse after the stack trace is printed.
 */
package com.jalrafen.coffee_automatization.network.paypal;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.PayPalCallback;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes the client's bound PayPal account on the server. Any JSON reply counts as unbound; the
 * result goes to the callback with bind = false.
 */
public class PayPalUnbindRequest extends PrettyBaseRequest<JSONObject> {

    public PayPalUnbindRequest(Context context, final PayPalCallback callback) {
        super(context, Method.POST, Constants.UNBIND_PAYPAL_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.successResponse(false, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                callback.errorResponse(false, error);
            }
        });
    }

    @Override
    protected Map<String, String> getParams() {
        // The client id is read when Volley builds the body, not when the request is constructed,
        // and a missing id is sent as "".
        String clientId = UserData.getClientID(mContext);
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId == null ? "" : clientId);
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the platform default charset and must be one JSON object.
            // The null cache entry means Volley keeps no cached copy of the reply.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
