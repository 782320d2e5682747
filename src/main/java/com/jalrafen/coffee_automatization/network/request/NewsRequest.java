/*
 * Fetches the promo news. The "news" array is parsed into News objects, synced through
 * NewsDatabase during the parse step, and the list that syncNews returns is what the listener
 * receives.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.model.News;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsRequest extends PrettyBaseRequest<List<News>> {

    public NewsRequest(Context context, Response.Listener<List<News>> successListener, Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.PROMO_URL, successListener, errorListener);
    }

    @Override
    protected Response<List<News>> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONArray jsonArray = new JSONObject(new String(response.data)).optJSONArray("news");
            // The database sync runs inside parseNetworkResponse, so it happens before delivery
            // and off the main thread. Volley runs parsing on its worker thread.
            return Response.success(NewsDatabase.syncNews(LoganSquare.parseList(jsonArray.toString(), News.class), mContext), null);
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response.error(new VolleyError(ex));
        }
    }
}
