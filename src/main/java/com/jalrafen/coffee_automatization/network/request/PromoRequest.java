/*
 * Downloads news and syncs it into the local news database. Unlike most requests here it carries
 * its own listeners, so a caller only has to queue it, as registration does once a client id
 * arrives. parseNetworkResponse turns the raw body into a JSONObject, and the listener then maps
 * its "news" array to News objects.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.model.News;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoRequest extends PrettyBaseRequest<JSONObject> {
    private static final String NEWS = "news";

    public PromoRequest(final Context context) {
        // The listener runs after parsing, on Volley's delivery thread. It uses the application
        // context taken from the constructor argument.
        super(context, Method.GET, Constants.PROMO_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<News> newsList = new ArrayList<>();
                JSONArray newsJSON = response.optJSONArray(NEWS);
                try {
                    // If parsing throws IOException, or the answer has no "news" array, newsList
                    // stays empty and syncNews still runs with that empty list.
                    if (newsJSON != null)
                        newsList = LoganSquare.parseList(newsJSON.toString(), News.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                NewsDatabase.syncNews(newsList, context.getApplicationContext());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only printed. The database keeps its previous content because
                // syncNews is not reached.
                error.printStackTrace();
            }
        });
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
