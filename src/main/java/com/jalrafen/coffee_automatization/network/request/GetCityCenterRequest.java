/*
 * Looks up the coordinates of a named city's center. The city name is formatted into the URL, the
 * reply is parsed as JSON, and the first candidate's lat and lon go to CityCenterCallback. The
 * same client and city headers as the address lookup are sent.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.AppConfigData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCityCenterRequest extends PrettyBaseRequest<JSONObject> {

    public GetCityCenterRequest(Context context, final CityCenterCallback callback, String cityName) {
        super(context, Method.GET,
                String.format(Constants.CITY_CENTER_LOCATION_URL, cityName),
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.optJSONArray("candidates");
                    // The callback only fires when at least one candidate exists and both of its
                    // coordinates parse as floats. Any exception is swallowed, leaving the caller
                    // with no answer.
                    if (jsonArray.length() > 0) {
                        JSONObject position = jsonArray.optJSONObject(0).optJSONObject("coordinates");
                        callback.centerReceived(
                                Float.parseFloat(position.optString("lat")),
                                Float.parseFloat(position.optString("lon")));
                    }
                } catch (Exception ignored) {}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * A body that is not valid JSON becomes a ParseError, so the error listener gets it instead of
     * the success listener.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-agent", VERSION_USER_AGENT);
        headers.put("Language", CURRENT_LOCALE);
        headers.put("Version", String.valueOf(CURRENT_VERSION));
        headers.put("Client-Id", CLIENT_ID_VALUE);
        headers.put("City-Id", AppConfigData.getSavedCity(mContext));
        return headers;
    }

    /**
     * Receives the center of the city as floats parsed from the first candidate's "lat" and "lon"
     * strings.
     */
    public interface CityCenterCallback{
        void centerReceived(float lat, float lon);
    }
}
