/*
 * Posts a promo code as the "promo_code" form parameter to the promo activation endpoint. The JSON
 * reply is mapped onto SuccessStatus with LoganSquare, and any failure is turned into a
 * VolleyError.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlatiusActivatePromoRequest extends PrettyBaseRequest<SuccessStatus> {
    private String promoCode;
    public PlatiusActivatePromoRequest(final Context mContext,
                                       final String promoCode,
                                       Response.Listener<SuccessStatus> responseListener,
                                       Response.ErrorListener errorListener) {


        super(mContext, Request.Method.POST, Constants.PLATIUS_ACTIVATE_PROMO_URL, responseListener, errorListener);
        this.promoCode = promoCode;
    }

    @Override
    protected Response<SuccessStatus> parseNetworkResponse(NetworkResponse response) {
        try {
            // Parsing into JSONObject first rejects a body that is not JSON before LoganSquare
            // reads the re-serialized text.
            JSONObject jsonObject = new JSONObject(new String(response.data));
            return Response.success(LoganSquare.parse(jsonObject.toString(), SuccessStatus.class), null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("promo_code", promoCode);
        return params;
    }

}
