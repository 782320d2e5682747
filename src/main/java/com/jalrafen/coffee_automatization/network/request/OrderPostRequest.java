/*
 * Sends a new order to the server and then queues follow-up requests when it succeeds. The
 * constructor stores the order together with its payment, delivery and extra-field inputs. When
 * Volley builds the body it calls getParams. That method fills the CurrentOrder with client data
 * from UserData, serializes it with LoganSquare, and then edits the JSON: it re-adds items and
 * gifts, adds profile groups, the address, the slot, the time and module fields, and sends the
 * result as one form parameter, "order". On success the caller's callback runs and a status
 * request and an abonement request are queued. On a timeout, the OrderData error flag is set, and
 * the next getParams reports it as "after_error".
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.OrderPostCallback;
import com.jalrafen.coffee_automatization.model.Client;
import com.jalrafen.coffee_automatization.model.Coordinates;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.Payment;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.model.module.type4.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.module.type4.Field;
import com.jalrafen.coffee_automatization.model.module.type4.Group;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.OrderHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPostRequest extends PrettyBaseRequest<JSONObject> {
    private static OrderPostCallback callback;
    private CurrentOrder currentOrder;
    private String venueId;
    /**
     * Payment type id: 1 makes getParams look up a saved card binding, and 4 replaces the
     * serialized payment with a type_id and correlation_id object.
     */
    private int typeID;
    /**
     * Delivery type id: 2 adds the street as "address", and the id is also used to find the
     * DeliveryType whose slots decide whether a slot id is sent.
     */
    private int deliveryType;
    private Street street;
    /**
     * Requested time in seconds, multiplied by 1000 before formatting; 0 means "now" at the moment
     * getParams runs.
     */
    private long timestamp;
    private List<DeliveryType> deliveryTypes;
    private double walletPayment;
    /**
     * Group name to field name to value; every value is sent through toString under
     * "extra_order_fields".
     */
    private Map<String, Map<String, Object>> extraOrderFields;
    /**
     * Each key becomes a top-level JSON key whose value is the entry's toString, so a key equal to
     * an existing one such as "items" replaces it.
     */
    Map<String, Object> orderModulesData;

    public OrderPostRequest(final Context mContext,
                            final OrderPostCallback callback,
                            final CurrentOrder currentOrder, String venueId,
                            int typeID, int deliveryType, Street street, long timestamp, List<DeliveryType> deliveryTypes, double walletPayment, Map<String, Map<String, Object>> extraOrderFields, Map<String, Object> orderModulesData) {
        // The current time in milliseconds is appended as a query parameter, so each construction
        // produces a different URL.
        super(mContext, Method.POST, Constants.ORDER_URL + "?timestamp=" + System.currentTimeMillis(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // This request's caller's callback runs before the follow-up requests are
                        // queued.
                        callback.successResponse(response);
                        // optString yields an empty string when the reply has no "order_id", and
                        // that empty id is still passed to StatusRequest.
                        VolleyRequestQueue.getInstance(mContext).add(new StatusRequest(mContext, response.optString("order_id")));
                        VolleyRequestQueue.getInstance(mContext).add(new AbonementInfoRequest(mContext));
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.errorResponse(error);
                        // Only an exact TimeoutError with no server response counts as a timeout,
                        // because equals on the class ignores subclasses.
                        if (error.networkResponse == null
                                && error.getClass().equals(TimeoutError.class)) {
                            Helper.logError(mContext.getString(R.string.timeoutError));
                            // A stored true flag is read back by getParams and sent as
                            // "after_error" with the next order.
                            OrderData.setErrorFlag(mContext, true);
                        } else {
                            // Any failure in this block falls to the catch, which shows the
                            // generic connection toast instead of a server description. That
                            // includes a null networkResponse on other error kinds, and a body
                            // that is not JSON.
                            try {
                                JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                                if (jsonObject.has("description")) {
                                    Helper.toast(mContext,jsonObject.optString("description"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Helper.toast(mContext, mContext.getString(R.string.internetFailed));
                            }
                        }
                    }
                });
        this.callback = callback;
        this.currentOrder = currentOrder;
        this.venueId = venueId;
        this.typeID = typeID;
        this.deliveryType = deliveryType;
        this.street = street;
        this.timestamp = timestamp;
        this.deliveryTypes = deliveryTypes;
        this.walletPayment = walletPayment;
        this.extraOrderFields = extraOrderFields;
        this.orderModulesData = orderModulesData;
        // A 60-second timeout with zero retries means Volley sends the order only once.
        setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f ));
    }

    /**
     * Called by Volley when it builds the POST body. It also changes the caller's CurrentOrder by
     * setting client, comment, device type, venue and payment. If any step throws, the error is
     * only logged and the returned map is empty, because "order" is put last.
     */
    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        Client currentClient = new Client();
        currentClient.setEmail(UserData.getUserMail(mContext));

        currentClient.setPhone(UserData.getUserPhone(mContext));
        currentClient.setName(UserData.getUserName(mContext));
        currentClient.setId(UserData.getClientID(mContext));

        currentOrder.setClient(currentClient);
        if ("naruto".contains("vodaonline") && !UserData.getContractNumber(mContext).isEmpty()) {
            currentOrder.setComment(UserData.getComment(mContext) + " " + mContext.getString(R.string.agreement_number) + " " + UserData.getContractNumber(mContext));
        } else {
            currentOrder.setComment(UserData.getComment(mContext));
        }
        currentOrder.setCoordinates(currentOrder.getCoordinates());
        currentOrder.setDeviceType(1);
        currentOrder.setVenueID(venueId);

        Payment payment = new Payment();
        payment.setTypeID(typeID);
        payment.setWallet(walletPayment);
        // For card payments, the saved card whose PAN equals the last used card supplies the
        // binding id and client id. The loop does not stop at a match, so with duplicate PANs the
        // last one wins, and with no match the payment has no binding.
        if (typeID == 1) {
            List<Card> cards = PaymentManager.getCards(mContext);
            for (int i = 0; i < cards.size(); i++) {
                if(cards.get(i).getPan().equals(PaymentTypesData.getLastCard(mContext))) {
                    payment.setBindingID(cards.get(i).getBindingId());
                    String cardClientID = cards.get(i).getClientId();
                    // An empty card client id falls back to the client id stored in UserData.
                    if(TextUtils.isEmpty(cardClientID)) {
                        payment.setClientID(UserData.getClientID(mContext));
                    } else {
                        payment.setClientID(cards.get(i).getClientId());
                    }
                    payment.setReturnURL("url");
                }
            }
        }
        currentOrder.setPayment(payment);
        try {
            // The serialized order is edited as a JSONObject rather than through the model, so
            // keys can be removed or reshaped before sending.
            JSONObject jsonToSend = new JSONObject(LoganSquare.serialize(currentOrder));
            // venue_id is dropped when the stored shop id is the empty string.
            if (UserData.getShopId(mContext).equals("")) {
                jsonToSend.remove("venue_id");
            }
            // Items and gifts are removed here and re-added below in the form
            // OrderHelper.itemsToJson produces.
            jsonToSend.remove("items");
            jsonToSend.remove("gifts");
            // Module 4 adds a "groups" object under "client" that maps each group field to its
            // fields' values, read from UserData. A failed put skips only that entry, but a
            // missing "client" key makes getJSONObject throw and aborts the whole build.
            AdditionalProfileFields additionalProfileFields = (AdditionalProfileFields) ModulesData.getModule(mContext, 4);
            if (additionalProfileFields != null) {
                JSONObject jsonGroups = new JSONObject();
                for (Group group : additionalProfileFields.getGroups()) {
                    JSONObject jsonGroup = new JSONObject();
                    for (Field field : group.getFields()) {
                        try {
                            jsonGroup.put(field.getField(), UserData.getAdditionalField(additionalProfileFields.getType(), group.getGroupField(), field.getField(), mContext));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        jsonGroups.put(group.getGroupField(), jsonGroup);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                jsonToSend.getJSONObject("client").put("groups", jsonGroups);
            }
            // With type 4, the payment object is replaced with only type_id and the metadata id
            // from PayPalConfiguration, so wallet and binding fields are not sent.
            if (typeID == 4) {
                try {
                    JSONObject paymentJSON = new JSONObject();
                    paymentJSON.putOpt("type_id", typeID);
                    paymentJSON.putOpt("correlation_id", PayPalConfiguration.getClientMetadataId(mContext));
                    jsonToSend.remove("payment");
                    jsonToSend.put("payment", paymentJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            List<CurrentOrderItem> items = currentOrder.getItems();
            jsonToSend.put("items", OrderHelper.itemsToJson(items, false));
            List<CurrentOrderItem> gifts = currentOrder.getGifts();
            if (gifts != null) {
                jsonToSend.put("gifts", OrderHelper.itemsToJson(gifts, false));
            }
            // Order-level gifts are serialized with the flag set to true, unlike items and gifts,
            // which use false.
            if (currentOrder.getOrderGifts() != null) {
                jsonToSend.put("order_gifts", OrderHelper.itemsToJson(currentOrder.getOrderGifts(), true));
            }
            jsonToSend.put("after_error", OrderData.getErrorFlag(mContext));
            jsonToSend.put("delivery_type", deliveryType);
            if (deliveryType == 2) {
                // A street with no coordinates gets an empty Coordinates, so the serialized
                // address still carries a coordinates entry.
                if (street != null && street.coordinates == null) {
                    street.coordinates = new Coordinates();
                }
                if (street != null) {
                    JSONObject jsonObject = new JSONObject(LoganSquare.serialize(street));
                    // The customFields list is flattened into the address object. For example, a
                    // custom field with field "floor" and value "3" becomes address.floor = "3".
                    // If "address" is absent, optJSONObject returns null and the outer catch ends
                    // the build.
                    jsonObject.optJSONObject("address").remove("customFields");
                    if (street.getAddress().getCustomFields() != null) {
                        for (int i = 0; i < street.getAddress().getCustomFields().size(); i++) {
                            jsonObject.optJSONObject("address").put(street.getAddress().getCustomFields().get(i).getField(), street.getAddress().getCustomFields().get(i).getValue());
                        }
                    }
                    Helper.logError("address", jsonObject.toString());
                    jsonToSend.put("address", jsonObject);
                }

            }
            long slotID;
            // A slot id is sent only when the chosen delivery type has slots. The slot is read
            // from UserData using the stored delivery id, and it is sent as a string, so 17
            // becomes "17".
            if(DeliveryType.getById(deliveryType, deliveryTypes).getSlots().size() > 0) {
                slotID = UserData.getSlot(UserData.getDeliveryId(mContext), mContext);
                jsonToSend.put("delivery_slot_id", "" + slotID);
            }
            // Formatting uses the device's default time zone, with English digits and names fixed
            // by Locale.ENGLISH.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date timestampDate = new Date(timestamp * 1000);
            if (timestamp == 0) {
                jsonToSend.put("time_picker_value", sdf.format(new Date(System.currentTimeMillis())));
            } else {
                jsonToSend.put("time_picker_value", sdf.format(timestampDate));
            }
            jsonToSend.remove("order_id");
            if (!orderModulesData.isEmpty()) {
                for (String module : orderModulesData.keySet()) {
                    jsonToSend.put(module, orderModulesData.get(module).toString());
                }
            }
            if (!extraOrderFields.isEmpty()) {
                JSONObject extraFieldsJson = new JSONObject();
                for (String groupName : extraOrderFields.keySet()) {
                    JSONObject groupJson = new JSONObject();
                    for (String fieldName : extraOrderFields.get(groupName).keySet()) {
                        try {
                            groupJson.put(fieldName, extraOrderFields.get(groupName).get(fieldName).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        extraFieldsJson.put(groupName, groupJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                jsonToSend.put("extra_order_fields", extraFieldsJson);
            }
            Helper.logVerbose(jsonToSend.toString());
            params.put("order", jsonToSend.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Helper.logError(e.getMessage());
        }
        Helper.logError("params: " + params.toString());
        return params;
    }

    /**
     * Responses are not cached because the cache entry is null, and the body bytes are decoded
     * with the platform default charset.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
