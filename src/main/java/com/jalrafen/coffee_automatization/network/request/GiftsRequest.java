/*
 * Fetches the gift list with a GET and caches it. The parsed JSON reply is logged, and its "items"
 * array is stored in LoadedData as a string for other screens to read. Failures are only logged.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftsRequest extends PrettyBaseRequest<JSONObject> {

    public GiftsRequest(final Context context) {
        super(context, Method.GET, Constants.GIFTS_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Helper.logError("GIFTS", "gifts: " + response.toString());
                // Only the "items" array is kept, serialized back to text. Any other fields in the
                // reply are not stored.
                LoadedData.setGifts(context, response.optJSONArray("items").toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logError("GIFTS", "gifts: " + error.toString());
                error.printStackTrace();
            }
        });
    }

    /**
     * A body that is not JSON becomes a ParseError, which sends the request to the error listener.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

}
