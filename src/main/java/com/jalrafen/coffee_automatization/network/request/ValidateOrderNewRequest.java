/*
 * Checks the current order on the server. It POSTs a flat form of order parameters to the
 * order-check URL and parses the reply into a Validation with LoganSquare. The constructor only
 * stores its inputs. All encoding happens in getParams, which Volley calls when it sends the
 * request. getParams fills client id, then address or venue, items, gifts, optional slot, time and
 * payment. It then merges profile groups, extra order fields and module data into the same map.
 * Any failure while parsing the reply becomes a bare VolleyError.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Coordinates;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.model.Validation;
import com.jalrafen.coffee_automatization.model.module.type4.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.module.type4.Field;
import com.jalrafen.coffee_automatization.model.module.type4.Group;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.OrderHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateOrderNewRequest extends PrettyBaseRequest<Validation> {
    private CurrentOrder currentOrder;
    private int paymentType, deliveryType;
    /**
     * A value of -1 means no slot was chosen.
     */
    private long slotID;
    /**
     * Seconds since the epoch; 0 means the current time is sent instead.
     */
    private long timestamp;
    private Street street;
    private String venueID;
    private String clientId;
    private AdditionalProfileFields additionalProfileFields;
    private Map<String, Map<String, Object>> extraOrderFields;
    /**
     * Each entry becomes its own top-level form parameter. A key such as "items" would therefore
     * replace the value set earlier in getParams.
     */
    Map<String, Object> orderModulesData;
    private List<DeliveryType> deliveryTypes;

    public ValidateOrderNewRequest(String clientId, CurrentOrder currentOrder, List<DeliveryType> deliveryTypes, int deliveryType, int paymentType, Street street, String venueID, long slotID, long timestamp, AdditionalProfileFields additionalProfileFields, Map<String,
            Map<String, Object>> extraOrderFields, Map<String, Object> orderModulesData, final Context mContext,
                                   Response.Listener<Validation> listener, Response.ErrorListener errorListener) {
        super(mContext, Method.POST, Constants.ORDER_CHECK_URL, listener, errorListener);
        this.deliveryType = deliveryType;
        this.street = street;
        this.venueID = venueID;
        this.currentOrder = currentOrder;
        this.slotID = slotID;
        this.deliveryTypes = deliveryTypes;
        this.paymentType = paymentType;
        this.timestamp = timestamp;
        this.clientId = clientId;
        this.additionalProfileFields = additionalProfileFields;
        this.extraOrderFields = extraOrderFields;
        this.orderModulesData = orderModulesData;
    }

    @Override
    protected Response<Validation> parseNetworkResponse(NetworkResponse response) {
        Response<Validation> result = null;
        try {
            // The charset comes from the response headers, unlike the other requests, which use
            // the platform default.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Helper.logError("validation response", jsonString);
            result = (Response.success(LoganSquare.parse(jsonString,
                    Validation.class), null));
        } catch (Exception ex) {
            ex.printStackTrace();
            Helper.logError("show", "ebanulos nemnogo");
            // The original exception is not attached, so the error listener receives no cause.
            result = Response.error(new VolleyError());
        }
        return result;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("client_id", clientId);

            // delivery type 2 sends the address instead of a venue
            if (deliveryType == 2) {
                // A coordinates object is filled in so that the serialized street always carries a
                // coordinates entry.
                if (street != null) {
                    if (street.coordinates == null) {
                        street.coordinates = new Coordinates();
                    }
                }
                // Any failure in this block, including a null street, is caught. The address
                // parameter is then left out, but the rest of the form is still built.
                try {
                    JSONObject jsonObject = new JSONObject(LoganSquare.serialize(street));
                    // The customFields list is replaced by flat keys on the address object. For
                    // example, a field "floor" with value "3" becomes "floor":"3" inside address.
                    jsonObject.optJSONObject("address").remove("customFields");
                    if (street.getAddress().getCustomFields() != null) {
                        for (int i = 0; i < street.getAddress().getCustomFields().size(); i++) {
                            jsonObject.optJSONObject("address").put(street.getAddress().getCustomFields().get(i).getField(), street.getAddress().getCustomFields().get(i).getValue());
                        }
                    }
                    params.put("address", jsonObject.toString());
                    Helper.logError("address_log", "address: " + jsonObject.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Only checked when the type is not 2. For other types venueID must be non-null,
            // because a NullPointerException is not caught by the JSONException handler below.
            if (deliveryType != 2 && !venueID.equals("")) {
                params.put("venue_id", venueID);
            }

            List<CurrentOrderItem> items = currentOrder.getItems();
            params.put("items",
                    OrderHelper.itemsToJson(items, false).toString());
            List<CurrentOrderItem> gifts = currentOrder.getGifts();

            // A null gift list is replaced so that "gifts" is still sent as an empty JSON list.
            if (gifts == null) {
                gifts = new ArrayList<>();
            }

            params.put("gifts",
                    OrderHelper.itemsToJson(gifts, false).toString());

            // A slot is sent only when the delivery type is found in deliveryTypes, has at least
            // one slot, and slotID is not -1.
            if (DeliveryType.getById(deliveryType, deliveryTypes) != null && DeliveryType.getById(deliveryType, deliveryTypes).getSlots().size() > 0 && slotID != -1) {
                params.put("delivery_slot_id",
                        slotID + "");
            }

            // The English locale keeps the digits ASCII. Formatting uses the device default time
            // zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            if (timestamp == 0)
                params.put("time_picker_value", sdf.format(System.currentTimeMillis()));
            else {
                // Seconds are turned into milliseconds, so a timestamp of 90 becomes 90000 ms.
                Date currentTimeZone = new Date(timestamp * 1000L);
                params.put("time_picker_value", sdf.format(currentTimeZone));
            }

            // Sent as a JSON object; payment type 1 gives {"type_id":1}.
            JSONObject jsonPaymentType = new JSONObject();
            jsonPaymentType.put("type_id", paymentType);
            params.put("payment",
                    jsonPaymentType.toString());
            params.put("delivery_type",
                    deliveryType + "");
        } catch (JSONException e) {
            Helper.logError("show", "ebanulos nemnogo");
            e.printStackTrace();
        }

        // This builds {"groups":{groupField:{field:value}}}, with each value read from UserData.
        // With no groups, "client" is sent as "{}".
        if (additionalProfileFields != null) {
            JSONObject client = new JSONObject();
            JSONObject jsonGroups = new JSONObject();
            for (Group group : additionalProfileFields.getGroups()) {
                JSONObject jsonGroup = new JSONObject();
                for (Field field : group.getFields()) {
                    try {
                        jsonGroup.put(field.getField(), UserData.getAdditionalField(additionalProfileFields.getType(), group.getGroupField(), field.getField(), mContext));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                try {
                    jsonGroups.put(group.getGroupField(), jsonGroup);
                    client.put("groups", jsonGroups);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            params.put("client", client.toString());
        }

        // extraOrderFields must be non-null. Each inner value is sent as its toString text, so a
        // null inner value throws.
        if (!extraOrderFields.isEmpty()) {
            JSONObject object = new JSONObject();
            for (String extraOrderField : extraOrderFields.keySet()) {
                JSONObject groups = new JSONObject();
                for (String cField : extraOrderFields.get(extraOrderField).keySet()) {
                    try {
                        groups.put(cField, extraOrderFields.get(extraOrderField).get(cField).toString());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                try {
                    object.put(extraOrderField, groups);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }
            params.put("extra_order_fields", object.toString());
        }

        // orderModulesData must be non-null, and each value is sent as its toString text.
        if (!orderModulesData.isEmpty()) {
            for (String key : orderModulesData.keySet()) {
                params.put(key, orderModulesData.get(key).toString());
            }
        }

        Helper.logError("params: " + params.toString());

        return params;
    }
}
