/*
 * Posts a geo-push gift to the server and only logs what happened. The reply body is never parsed,
 * so any successful HTTP status counts as success. On failure, the server's error body is logged
 * whenever a response came back.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.util.Helper;

public class GeoPushAddRequest extends PrettyBaseRequest<Void> {
    private static final String TAG = "GeoPushAddRequest";

    public GeoPushAddRequest(Context context) {
        super(context, Method.POST, Constants.GEO_PUSH_ADD_URL, new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Log.i(TAG, "Gift added");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    Helper.logError(TAG, new String(error.networkResponse.data));
                }
            }
        });
    }

    /**
     * Success is returned with a null value whatever the body holds, so the listener only receives
     * the Void null.
     */
    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        return Response.success(null, null);
    }
}
