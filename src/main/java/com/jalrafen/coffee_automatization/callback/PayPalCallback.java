package com.jalrafen.coffee_automatization.callback;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Result of a PayPal bind (bind = true) or unbind (bind = false) request.
 */
public interface PayPalCallback {

    void successResponse(boolean bind, JSONObject response);

    void errorResponse(boolean bind, VolleyError error);
}
