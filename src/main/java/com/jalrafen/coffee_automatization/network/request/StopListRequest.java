/*
 * Requests the stop list for one venue id formatted into the URL, and maps the whole JSON answer
 * to a StopListPositions object.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.StopListPositions;

import org.json.JSONObject;

public class StopListRequest extends PrettyBaseRequest<StopListPositions> {

    public StopListRequest(Context context, String venueId,
                             Response.Listener<StopListPositions> listener,
                             Response.ErrorListener errorListener) {
        super(context, Method.GET, String.format(Constants.STOP_LIST_LITE_URL, venueId),
                listener, errorListener);
    }

    @Override
    protected Response<StopListPositions> parseNetworkResponse(NetworkResponse response) {
        try {

            JSONObject object = new JSONObject(new String(response.data));
            return Response.success(LoganSquare.parse(object.toString(),
                    StopListPositions.class), null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }
}
