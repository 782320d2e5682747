/*
 * Loads the current client's order history with a GET to a URL formatted with the client id from
 * UserData. The reply's "orders" array is parsed into OrderHistory objects, then each object gets
 * the address.formatted_address string from the array element at the same index.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersHistoryNewRequest extends PrettyBaseRequest<List<OrderHistory>> {


    public OrdersHistoryNewRequest(Context mContext, Response.Listener<List<OrderHistory>> listener, Response.ErrorListener errorListener) {
        super(mContext, Request.Method.GET, String.format(Constants.ORDERS_HISTORY_URL, UserData.getClientID(mContext)), listener, errorListener);
        Helper.logError("history request", String.format(Constants.ORDERS_HISTORY_URL, UserData.getClientID(mContext)));
    }

    @Override
    protected Response<List<OrderHistory>> parseNetworkResponse(NetworkResponse response) {
        try {
            // optJSONArray returns null when "orders" is missing, so the next line throws and the
            // outer catch turns this into a VolleyError.
            JSONArray jsonArray = new JSONObject(new String(response.data)).optJSONArray("orders");
            Helper.logError(jsonArray.toString());
            List<OrderHistory> orderHistoryList = LoganSquare.parseList(jsonArray.toString(), OrderHistory.class);


            // Each address is read in its own try, so an order without an address object keeps no
            // address instead of failing the whole list. This relies on parseList keeping the
            // array order.
            for (int i = 0; i < orderHistoryList.size(); i++) {
                try {
                    orderHistoryList.get(i).setAddress(jsonArray.optJSONObject(i).optJSONObject("address").optString("formatted_address"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A null cache entry keeps the history out of Volley's cache.
            return Response.success(orderHistoryList, null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }

    }

}
