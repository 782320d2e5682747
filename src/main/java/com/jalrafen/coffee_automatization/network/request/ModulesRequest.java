/*
 * Fetches the company's enabled modules and stores them in ModulesData by type number. The parse
 * step clears the stored modules, then walks the "modules" array and saves each recognized type.
 * Types 0 and 2 also queue follow-up requests, and the raw array is returned to the listener.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModulesRequest extends PrettyBaseRequest<JSONArray> {

    public ModulesRequest(Context context, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.COMPANY_MODULES_URL, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // Clearing first means a module missing from this reply is removed from storage. If
            // parsing fails later, only the modules saved before the failure remain.
            ModulesData.clearModules(mContext);
            JSONArray jsonArray = new JSONObject(new String(response.data)).optJSONArray("modules");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);

                // A module with no type reads as -1, and like any unlisted type it matches no case
                // and is skipped.
                switch (object.optInt("type", -1)) {
                    case 0:
                        ModulesData.setModule(mContext, 0, object.toString());
                        // The abonement module is stored and its details are fetched at once with
                        // a separate request.
                        VolleyRequestQueue.getInstance(mContext).add(new AbonementInfoRequest(mContext));
                        break;
                    case 2:
                        // This type is not stored as a module. Only its share title and
                        // description are saved, and then the share URL is requested.
                        JSONObject infoObject = object.optJSONObject("info");
                        JSONObject aboutObject = infoObject.optJSONObject("about");
                        CompanyData.setShareTitle(mContext, aboutObject.optString("title"));
                        CompanyData.setShareDescription(mContext, aboutObject.optString("description"));
                        VolleyRequestQueue.getInstance(mContext).add(new ShareGetUrlRequest(mContext));
                        break;
                    case 4:
                        ModulesData.setModule(mContext, 4, object.toString());
                        break;
                    case 5:
                        ModulesData.setModule(mContext, 5, object.optJSONObject("info").toString());
                        break;
                    case 7:
                        ModulesData.setModule(mContext, 7, object.toString());
                        break;
                    case 10:
                        // An empty string is stored where the module needs no data, so only the
                        // presence of the type matters.
                        ModulesData.setModule(mContext, 10, "");
                        break;
                    case 11:
                        ModulesData.setModule(mContext, 11, object.toString());
                        break;
                    case 12:
                        ModulesData.setModule(mContext, 12, "");
                        break;
                    case 13:
                        ModulesData.setModule(mContext, 13, "");
                        break;
                    case 14:
                        // Several types store only part of the object, such as "sections", "info",
                        // its "text" or its "fields" array, instead of the whole JSON. A missing
                        // part throws and ends parsing with an error.
                        ModulesData.setModule(mContext, 14, object.optJSONArray("sections").toString());
                        break;
                    case 15:
                        ModulesData.setModule(mContext, 15, "");
                        break;
                    case 16:
                        ModulesData.setModule(mContext, 16, "");
                        break;
                    case 17:
                        ModulesData.setModule(mContext, 17, object.optJSONObject("info").optString("text", ""));
                        break;
                    case 18:
                        ModulesData.setModule(mContext, 18, object.optJSONObject("info").optJSONArray("fields").toString());
                        break;
                    case 19:
                        ModulesData.setModule(mContext, 19, object.optJSONObject("info").optString("text", ""));
                        break;
                    case 20:
                        ModulesData.setModule(mContext, 20, object.optJSONObject("info").toString());
                        break;
                }
            }

            return Response.success(jsonArray, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response.error(new VolleyError(ex));
        }
    }
}
