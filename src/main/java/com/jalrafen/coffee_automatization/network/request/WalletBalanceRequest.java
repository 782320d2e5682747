/*
 * A Volley GET for the client's balance. The reply is parsed as a JSONObject, and its response
 * listener copies "balance" into UserData as a float. Errors are only printed, so the stored
 * balance keeps its last value.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the client's wallet (bonus) balance and stores it in UserData. The client id is taken
 * from UserData when the request is built.
 */
public class WalletBalanceRequest extends PrettyBaseRequest<JSONObject> {

    public WalletBalanceRequest(final Context context) {
        // The client id is read once, here. A request built before the id is stored keeps the old
        // value in its URL.
        super(context, Method.GET, String.format(Constants.WALLET_BALANCE_URL, UserData.getClientID(context)),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply without "balance" leaves the stored balance unchanged.
                        if (response.has("balance")) {
                            // If "balance" is present but not numeric, optDouble returns the
                            // default and 0 is stored.
                            UserData.setWalletBalance(context, (float) response.optDouble("balance", 0));
                        }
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
            // A body that is not a JSON object becomes a ParseError, so the listener never runs
            // and the balance is untouched.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
