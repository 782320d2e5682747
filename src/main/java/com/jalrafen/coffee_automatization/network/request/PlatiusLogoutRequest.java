/*
 * Sends a POST with no parameters to the logout endpoint and maps the reply onto
 * PlatiusLogoutResponse with LoganSquare, reporting parse failures as ParseError.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.PlatiusLogoutResponse;

import java.io.IOException;

public class PlatiusLogoutRequest extends PrettyBaseRequest<PlatiusLogoutResponse> {

    public PlatiusLogoutRequest(final Context mContext,
                                       Response.Listener<PlatiusLogoutResponse> responseListener,
                                       Response.ErrorListener errorListener) {
        super(mContext, Request.Method.POST, Constants.PLATIUS_LOGOUT_URL, responseListener, errorListener);
        // DefaultRetryPolicy adds timeout times multiplier after each failure, so with 2 retries
        // and a multiplier of 1 the attempts wait about 15, 30 and 60 seconds.
        setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1f ));
    }

    @Override
    protected Response<PlatiusLogoutResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The raw body string goes straight to LoganSquare with no JSONObject check, and a
            // failure to map it becomes a ParseError.
            return Response.success(LoganSquare.parse(new String(response.data), PlatiusLogoutResponse.class), null);
        } catch (IOException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

}
