/*
 * Loads the venue list with a GET. Coordinates are put in the URL only when both are nonzero.
 * Before mapping, each venue's "schedule" array is rewritten in place with Helper.parsingSchedule,
 * and the edited array is then parsed into Venue objects with LoganSquare. JSON and parsing errors
 * become a ParseError.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenuesRequest extends PrettyBaseRequest<List<Venue>> {
    private static final String VENUES = "venues";

    public VenuesRequest(Context context, double lat, double lon, Response.Listener<List<Venue>> responseListener, Response.ErrorListener errorListener) {
        // Either coordinate being 0 selects the plain URL. For example, lat 0 with lon 37.6 sends
        // no coordinates.
        super(context, Method.GET, lat != 0 && lon != 0 ? String.format(Constants.VENUES_WITH_COORDINATES_URL,
                Double.toString(lat), Double.toString(lon)) : Constants.VENUES_URL, responseListener, errorListener);
    }

    @Override
    protected Response<List<Venue>> parseNetworkResponse(NetworkResponse response) {
        Response<List<Venue>> result = null;

        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));
            JSONArray venuesJSON = jsonObject.optJSONArray(VENUES);
            Helper.logError("venues request", venuesJSON.toString());
            for (int i = 0; i < venuesJSON.length(); i++) {
                JSONObject venueJSON = venuesJSON.optJSONObject(i);
                try {
                    // A JSONException here is swallowed, so that venue keeps its original schedule
                    // and the loop goes on.
                    venueJSON.put("schedule", Helper.parsingSchedule(mContext, venueJSON.optJSONArray("schedule")));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            try {
                // The edited array is serialized again so that LoganSquare sees the rewritten
                // schedules.
                result = Response.success(LoganSquare.parseList(venuesJSON.toString(), Venue.class), null);
            } catch (IOException ex) {
                result = Response.error(new ParseError(ex));
            }
        } catch (JSONException ex1) {
            result = Response.error(new ParseError(ex1));
        }

        return result;
    }
}
