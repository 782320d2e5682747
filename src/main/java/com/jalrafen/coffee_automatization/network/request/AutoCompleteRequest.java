package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Street;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Street suggestions for the text typed so far in a city. The reply holds the same "candidates"
 * shape as the by-coordinates lookup, each candidate parsed as a Street.
 */
public class AutoCompleteRequest extends PrettyBaseRequest<List<Street>> {

    public AutoCompleteRequest(Context context, String city, String street,
                               Response.Listener<List<Street>> listener,
                               Response.ErrorListener errorListener) {
        super(context, Method.GET, String.format(Constants.AUTO_COMPLETE_URL, encode(city), encode(street)),
                listener, errorListener);
    }

    /**
     * Both values are URL-encoded, so spaces or '&' in a name do not break the query.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    @Override
    protected Response<List<Street>> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONArray candidates = new JSONObject(new String(response.data)).optJSONArray("candidates");
            // A reply without candidates means no suggestions.
            if (candidates == null) {
                return Response.success(new ArrayList<Street>(), null);
            }
            return Response.success(LoganSquare.parseList(candidates.toString(), Street.class), null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
