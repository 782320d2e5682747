package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the stored push token with the client id, so the server can address pushes to this
 * device. The reply is only logged.
 */
public class RegisterDeviceRequest extends PrettyBaseRequest<JSONObject> {

    public RegisterDeviceRequest(Context context) {
        super(context, Method.POST, Constants.REGISTER_DEVICE_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Helper.logError("REGISTER_DEVICE", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Read when Volley builds the body; null values are sent as "" since Volley rejects nulls.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        String clientId = UserData.getClientID(mContext);
        String token = UserData.getGcmToken(mContext);
        params.put("client_id", clientId == null ? "" : clientId);
        params.put("device_token", token == null ? "" : token);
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
