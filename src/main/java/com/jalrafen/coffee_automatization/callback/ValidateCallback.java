/*
 * Gets either the parsed Validation reply or the VolleyError from a failed validation request.
 */
package com.jalrafen.coffee_automatization.callback;

import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.model.Validation;

/**
 * Result of an order validation.
 */
public interface ValidateCallback {

    void successResponse(Validation response);

    void errorHideProgressBar(VolleyError error);
}
