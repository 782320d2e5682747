/*
 * Fetches share information and stores it in CompanyData. The work happens in
 * parseNetworkResponse, so both listeners are empty and the caller only has to queue the request.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareGetUrlRequest extends PrettyBaseRequest<String> {


    public ShareGetUrlRequest(final Context context) {
        super(context, Method.GET, Constants.SHARE_GET_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //no error callback
            }
        });
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject object = new JSONObject(new String(response.data));
            Helper.logDebug("SaveShareInfo", "Get response");
            CompanyData.setShareInfo(mContext, object.toString());
            return Response.success(new String(response.data), null);
        } catch (JSONException e) {
            Helper.logError("SaveShareInfo", "Throw exception" + e.toString());
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
