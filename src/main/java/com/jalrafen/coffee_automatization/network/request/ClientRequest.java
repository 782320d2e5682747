package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.module.type4.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.module.type4.Field;
import com.jalrafen.coffee_automatization.model.module.type4.Group;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the profile the user edited (name, phone, e-mail and the company's extra profile fields)
 * to the client endpoint. Values are read from UserData when Volley builds the body, so the
 * request sees what was saved just before it was queued.
 */
public class ClientRequest extends PrettyBaseRequest<JSONObject> {

    public ClientRequest(Context context) {
        super(context, Method.POST, Constants.CLIENT_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", notNull(UserData.getClientID(mContext)));
        params.put("client_name", notNull(UserData.getUserName(mContext)));
        params.put("client_phone", notNull(UserData.getUserPhone(mContext)));
        params.put("client_email", notNull(UserData.getUserMail(mContext)));

        // Module 4 fields as {<group>: {<field>: <value>}}, read the way UserInfoDialogFragment
        // stores them (keyed by the module's type). Left out when the company has no such module.
        Object module = ModulesData.getModule(mContext, 4);
        if (module instanceof AdditionalProfileFields
                && ((AdditionalProfileFields) module).getGroups() != null) {
            JSONObject groups = new JSONObject();
            try {
                for (Group group : ((AdditionalProfileFields) module).getGroups()) {
                    JSONObject jsonGroup = new JSONObject();
                    if (group.getFields() != null) {
                        for (Field field : group.getFields()) {
                            jsonGroup.put(field.getField(), UserData.getAdditionalField(((AdditionalProfileFields) module).getType(),
                                    group.getGroupField(), field.getField(), mContext));
                        }
                    }
                    groups.put(group.getGroupField(), jsonGroup);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("groups", groups.toString());
        }
        return params;
    }

    /**
     * Volley rejects null values, so a missing one is sent as "".
     */
    private static String notNull(String value) {
        return value == null ? "" : value;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
