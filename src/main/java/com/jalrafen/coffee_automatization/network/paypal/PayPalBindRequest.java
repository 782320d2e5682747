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
import com.paypal.android.sdk.payments.PayPalConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a PayPal future-payment authorization code to the server, which exchanges it for a
 * refresh token and binds the account to the client. Any JSON reply counts as bound; the result
 * goes to the callback with bind = true.
 */
public class PayPalBindRequest extends PrettyBaseRequest<JSONObject> {

    private String authorizationCode;
    private String correlationId;

    public PayPalBindRequest(Context context, final PayPalCallback callback, String authorizationCode) {
        super(context, Method.POST, Constants.BIND_PAYPAL_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.successResponse(true, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                callback.errorResponse(true, error);
            }
        });
        this.authorizationCode = authorizationCode == null ? "" : authorizationCode;
        // The device's PayPal metadata id; the server sends it along when it redeems the code.
        String metadataId;
        try {
            metadataId = PayPalConfiguration.getClientMetadataId(mContext);
        } catch (Exception e) {
            metadataId = null;
        }
        this.correlationId = metadataId == null ? "" : metadataId;
    }

    @Override
    protected Map<String, String> getParams() {
        String clientId = UserData.getClientID(mContext);
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId == null ? "" : clientId);
        params.put("code", authorizationCode);
        params.put("correlation_id", correlationId);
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
