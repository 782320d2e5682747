package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports to the server that the app received an order's confirmation, so the order's status
 * moves from "sent" to "accepted by the client". Queued right after a successful order post; an
 * order the server never sees acknowledged is one whose reply got lost. The reply is only logged.
 */
public class StatusRequest extends PrettyBaseRequest<JSONObject> {

    private String orderId;

    public StatusRequest(Context context, String orderId) {
        super(context, Method.POST, Constants.CONFIRM_ORDER_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Helper.logError("ORDER_STATUS", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        this.orderId = orderId == null ? "" : orderId;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
