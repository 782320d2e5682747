/*
 * Sends a GET that checks an address by formatting the given address JSON string into the
 * validation URL. It parses the raw reply bytes into a JSONObject. A parsed reply is logged and
 * handed to the ValidateAddressCallback. A network or parse error goes to an error listener that
 * only prints the stack trace, so the callback is not called in that case.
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
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ValidateAddressRequest extends PrettyBaseRequest<JSONObject> {

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("User-agent", VERSION_USER_AGENT);
        params.put("Language", CURRENT_LOCALE);
        params.put("Version", String.valueOf(CURRENT_VERSION));
        params.put("Client-Id", CLIENT_ID_VALUE);
        // The city is read from AppConfigData each time getHeaders runs, so it reflects the city
        // saved when the request is sent, not when it was built.
        params.put("City-Id", AppConfigData.getSavedCity(mContext));
        return params;
    }

    public ValidateAddressRequest(final Context mContext, final ValidateAddressCallback callback, String addressJSON) {
        // addressJSON is inserted into the URL format string exactly as given, with no encoding
        // applied here.
        super(mContext, Method.GET, String.format(Constants.ADDRESS_VALIDATE_URL, addressJSON), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Helper.logError("response", "validation: " + response);
                callback.addressValidated(response);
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
        Response<JSONObject> result = null;
        try {
            // The bytes are decoded with the platform default charset. Passing a null cache entry
            // keeps Volley from caching this reply.
            result = Response.success(new JSONObject(new String(response.data)), null);
        } catch (Exception ex) {
            result = Response.error(new ParseError(ex));
        }
        return result;
    }

    public interface ValidateAddressCallback {
        void addressValidated(JSONObject response);
    }
}
