/*
 * Fetches the venues that offer one product. The product ID is formatted into a GET URL, and the
 * reply's "venues" field is parsed into a list of VenueProduct with LoganSquare. IOException and
 * JSONException both become a ParseError. A custom retry policy gives slow replies more time.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.unified.VenueProduct;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VenuesProductsRequest extends PrettyBaseRequest<List<VenueProduct>> {
    public VenuesProductsRequest(Context context, String productID, Response.Listener<List<VenueProduct>> responseListener, Response.ErrorListener errorListener) {
        super(context, Method.GET, String.format(Constants.UNIFIED_VENUES_PRODUCTS_URL, productID), responseListener, errorListener);
        // A 15000 ms timeout, 2 retries and a backoff multiplier of 1. Volley adds timeout times
        // multiplier on each retry, so the three attempts wait 15 s, 30 s and 60 s.
        setRetryPolicy(new DefaultRetryPolicy(15*1000, 2, 1));
    }

    @Override
    protected Response<List<VenueProduct>> parseNetworkResponse(NetworkResponse response) {
        Response<List<VenueProduct>> result = null;
        try {
            Helper.logError("tag", new String(response.data));
            // optString returns the "venues" array as JSON text, which parseList then reads.
            result = Response.success(LoganSquare.parseList(new JSONObject(new String(response.data))
                    .optString("venues").toString(), VenueProduct.class), null);
        } catch (IOException ex) {
            ex.printStackTrace();
            result = Response.error(new ParseError(ex));
        } catch (JSONException ex) {
            ex.printStackTrace();
            result = Response.error(new ParseError(ex));
        }
        return result;
    }
}
