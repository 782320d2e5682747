/*
 * Receives the JSON reply on success, or the VolleyError when the order post fails.
 */
package com.jalrafen.coffee_automatization.callback;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Result of OrderPostRequest.
 */
public interface OrderPostCallback {

    void successResponse(JSONObject response);

    void errorResponse(VolleyError error);
}
