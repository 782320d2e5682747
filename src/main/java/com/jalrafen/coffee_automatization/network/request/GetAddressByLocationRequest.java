/*
 * Reverse-geocodes a LatLng into a street address. The URL is built from the coordinates, the
 * reply is parsed as JSON, and the success listener takes the first candidate's address and
 * coordinates and passes them to the callback. Headers add the client identification and the saved
 * city to every call.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.callback.AddressByLocationCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAddressByLocationRequest extends PrettyBaseRequest<JSONObject> {
    private AddressByLocationCallback callback;

    public GetAddressByLocationRequest(Context context, final AddressByLocationCallback callback, LatLng latLng) {
        // The format arguments go longitude first and then latitude, so the placeholders in the
        // URL constant must follow that order.
        super(context, Method.GET,
                String.format(Constants.ADDRESS_BY_LOCATION_URL,
                        latLng.longitude,
                        latLng.latitude), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.optJSONArray("candidates");
                    // With no candidates the callback is never called. A missing key or a lat or
                    // lon that isn't a number throws, and the catch below swallows it, so the
                    // callback is also skipped in those cases.
                    if (jsonArray.length() > 0) {
                        JSONObject address = jsonArray.optJSONObject(0).optJSONObject("address");
                        JSONObject position = jsonArray.optJSONObject(0).optJSONObject("coordinates");

                        String city = address.optString("city");
                        String street = address.optString("street");
                        String home = address.optString("home");
                        // A missing field reads as an empty string, so city "A", no street and
                        // home "5" become "A, , 5".
                        String fullAddress = city + ", " + street + ", " + home;

                        callback.addressReceived(fullAddress, city, street, home,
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
}
