/*
 * Loads the list of companies, stores the raw "companies" JSON array in ProxyData and hands the
 * listener only the number of entries.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyRequest extends PrettyBaseRequest<Integer>{

    public ProxyRequest(Context context, Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.PROXY_URL, listener, errorListener);
        Helper.logError("was here", Constants.PROXY_URL);
    }

    @Override
    protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject object = new JSONObject(new String(response.data));
            JSONArray array = object.optJSONArray("companies");
            ProxyData.setProxyList(mContext, array.toString());
            return Response.success(array.length(), null);
        } catch (JSONException e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }
}
