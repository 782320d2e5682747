/*
 * Requests the remainders for one item id formatted into the URL, and maps the "remainders" array
 * of the answer to Remainder objects.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.module.type10.Remainder;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemaindersRequest extends PrettyBaseRequest<List<Remainder>> {

    public RemaindersRequest(Context context, String itemId,
                             Response.Listener<List<Remainder>> listener,
                             Response.ErrorListener errorListener) {
        super(context, Method.GET, String.format(Constants.REMAINDERS_URL, itemId),
                listener, errorListener);
        // Logs the same formatted URL that was passed to super.
        Helper.logError("remainders_request", String.format(Constants.REMAINDERS_URL, itemId));
    }

    @Override
    protected Response<List<Remainder>> parseNetworkResponse(NetworkResponse response) {
        try {

            JSONObject object = new JSONObject(new String(response.data));
            JSONArray array = object.optJSONArray("remainders");
            return Response.success(LoganSquare.parseList(array.toString(), Remainder.class), null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }
}
