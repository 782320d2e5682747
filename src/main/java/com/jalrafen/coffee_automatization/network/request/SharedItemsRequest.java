/*
 * Loads shared items and maps the "items" array of the JSON answer to Product objects for the
 * listener.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharedItemsRequest extends PrettyBaseRequest<List<Product>> {

    /**
     * The context comes last here, unlike the other requests in this package, so callers must pass
     * the arguments in this order.
     */
    public SharedItemsRequest(Response.Listener<List<Product>> listener,
                              Response.ErrorListener errorListener,
                              Context context) {
        super(context, Method.GET, Constants.SHARED_ITEMS_URL, listener, errorListener);
    }

    @Override
    protected Response<List<Product>> parseNetworkResponse(NetworkResponse response) {
        try {
            Helper.logError(Constants.SHARED_ITEMS_URL, new String(response.data));
            JSONObject object = new JSONObject(new String(response.data));
            JSONArray array = object.optJSONArray("items");
            return Response.success(LoganSquare.parseList(array.toString(), Product.class), null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }
}
