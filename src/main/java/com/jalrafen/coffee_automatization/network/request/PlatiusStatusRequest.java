/*
 * Covers two calls in one class. When no code is given it sends a GET to the status URL; when a
 * code is given it POSTs that code to the SMS-check URL. Either way the JSON reply is logged and
 * mapped onto PlatiusStatus with LoganSquare.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.module.type15.PlatiusStatus;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlatiusStatusRequest extends PrettyBaseRequest<PlatiusStatus> {
    private String code;
    public PlatiusStatusRequest(String code,
                                final Context mContext,
                                       Response.Listener<PlatiusStatus> responseListener,
                                       Response.ErrorListener errorListener) {


        // TextUtils.isEmpty treats null and "" alike, so both choose the GET to the status URL and
        // a code of any length chooses the POST.
        super(mContext, TextUtils.isEmpty(code) ? Request.Method.GET : Request.Method.POST,
                TextUtils.isEmpty(code) ? Constants.PLATIUS_STATUS_URL : Constants.PLATIUS_CHECK_SMS_URL, responseListener, errorListener);
        this.code = code;
    }

    @Override
    protected Response<PlatiusStatus> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));
            Helper.logError("result", "res: " + jsonObject.toString());
            // Any exception, whether a body that is not JSON or a mapping failure, goes to the
            // error listener as a VolleyError.
            return Response.success(LoganSquare.parse(jsonObject.toString(), PlatiusStatus.class), null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        return params;
    }

}
