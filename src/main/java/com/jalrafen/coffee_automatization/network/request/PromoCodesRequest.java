/*
 * Fetches the promo-code history for a client id formatted into the URL, then turns the "history"
 * array of the JSON answer into PromoCode objects for the listener.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.PromoCode;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoCodesRequest extends PrettyBaseRequest<List<PromoCode>> {

    public PromoCodesRequest(String clientId, Context context, Response.Listener<List<PromoCode>> listener, Response.ErrorListener errorListener) {
        super(context, Method.GET, String.format(Constants.PROMO_CODES_URL, clientId), listener, errorListener);
    }

    @Override
    protected Response<List<PromoCode>> parseNetworkResponse(NetworkResponse response) {
        try {
            Helper.logError("promocode list parse response", new String(response.data));
            JSONObject object = new JSONObject(new String(response.data));
            JSONArray array = object.optJSONArray("history");
            return Response.success(LoganSquare.parseList(array.toString(), PromoCode.class), null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }
}
