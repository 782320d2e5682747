/*
 * A Volley POST whose form body holds the phone and client id read from UserData. The JSON reply
 * is mapped to a RequestStatus for the response listener, and any failure while reading it goes to
 * the error listener.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.module.type15.RequestStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the Platius service to send a login code by SMS to the client's stored phone. The code is
 * then checked with PlatiusStatusRequest.
 */
public class PlatiusSendSMSRequest extends PrettyBaseRequest<RequestStatus> {

    public PlatiusSendSMSRequest(Context context, Response.Listener<RequestStatus> responseListener,
                                 Response.ErrorListener errorListener) {
        super(context, Method.POST, Constants.PLATIUS_SEND_SMS_URL, responseListener, errorListener);
    }

    @Override
    protected Response<RequestStatus> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));
            // The body is first checked by org.json and then serialized again for LoganSquare, so
            // malformed JSON fails at the JSONObject step.
            return Response.success(LoganSquare.parse(jsonObject.toString(), RequestStatus.class), null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }

    /**
     * The phone is sent as digits only, e.g. "+7 (900) 123-45-67" becomes "79001234567".
     */
    @Override
    protected Map<String, String> getParams() {
        // Both values are read when Volley builds the body, not when the request is constructed,
        // so a phone saved in between is sent.
        String phone = UserData.getUserPhone(mContext);
        String clientId = UserData.getClientID(mContext);
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone == null ? "" : phone.replaceAll("\\D", ""));
        // A missing client id is sent as an empty value instead of leaving the key out.
        params.put("client_id", clientId == null ? "" : clientId);
        return params;
    }
}
