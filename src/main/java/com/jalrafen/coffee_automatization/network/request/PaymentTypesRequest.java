package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the payment types the company accepts and stores them with the card and PayPal flags
 * in PaymentTypesData.
 */
public class PaymentTypesRequest extends PrettyBaseRequest<JSONArray> {

    /**
     * Payment type ids as OrderFragment and ChoosePaymentAdapter use them: 0 cash, 1 card,
     * 4 PayPal, 5 cash to courier.
     */
    private static final int CARD = 1;
    private static final int PAYPAL = 4;

    public PaymentTypesRequest(final Context context) {
        super(context, Method.GET, Constants.PAYMENT_TYPES_URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray types) {
                boolean card = false;
                boolean payPal = false;
                for (int i = 0; i < types.length(); i++) {
                    JSONObject type = types.optJSONObject(i);
                    if (type == null) continue;
                    // "type_id" is model.Payment's id key; PaymentTypesData parses the list into it.
                    int id = type.optInt("type_id", -1);
                    if (id == CARD) card = true;
                    if (id == PAYPAL) payPal = true;
                }
                PaymentTypesData.setPaymentTypes(context, types.toString());
                PaymentTypesData.setCardFlag(context, card);
                PaymentTypesData.setPayPalFlag(context, payPal);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only printed; the stored types and flags stay as they were.
                error.printStackTrace();
            }
        });
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONArray types = new JSONObject(new String(response.data)).optJSONArray("payment_types");
            // A reply without the array counts as "no payment types".
            return Response.success(types != null ? types : new JSONArray(), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
