/*
 * Fetches the company description by GET and passes the parsed JSONObject to the caller's
 * listener. This class stores nothing itself.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.jalrafen.coffee_automatization.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET of the company description (name, contacts, currency, flags, push channels, delivery
 * types). The listener reads and stores the fields.
 */
public class AboutCompanyRequest extends PrettyBaseRequest<JSONObject> {

    public AboutCompanyRequest(Context context, Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.ABOUT_COMPANY_URL, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // An array or malformed body throws JSONException, which becomes a ParseError for the
            // error listener. The null cache entry stops Volley from caching the reply.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
