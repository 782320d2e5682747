package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.cache.UserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the client's subscription ("abonement") state: whether one is held and how many days
 * and cups remain. The values go to UserData and PromoData, which the subscription category
 * checks before ordering.
 */
public class AbonementInfoRequest extends PrettyBaseRequest<JSONObject> {

    public AbonementInfoRequest(final Context context) {
        super(context, Method.GET, Constants.ABONEMENT_INFO_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Missing fields count as "no subscription", 0 days and 0 cups.
                UserData.setHasSubscription(context, response.optBoolean("has_subscription", false));
                PromoData.setDaysNumber(context, response.optInt("days", 0));
                PromoData.setCupsNumber(context, response.optInt("cups", 0));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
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
