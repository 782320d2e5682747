/*
 * POSTs a gift: one order item sent to a named recipient and paid with a saved card's binding.
 * getParams turns the item and its chosen modifiers into a JSON "items" string and computes the
 * total through a CurrentOrder. It then adds client, recipient, sender and card fields as form
 * parameters. The server answer is mapped directly to a GiftResponse.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GiftResponse;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.SingleModifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendGiftPostRequest extends PrettyBaseRequest<GiftResponse> {

    /**
     * These fields are read only when Volley calls getParams during sending, so changes made to
     * the item after construction are included in what is sent.
     */
    private CurrentOrderItem item;
    private String recipientName;
    private String recipientPhone;
    private Card card;


    public SendGiftPostRequest(Context context, CurrentOrderItem item, String recipientName,
                               String recipientPhone,
                               Card card,
                               Response.Listener<GiftResponse> listener,
                               Response.ErrorListener errorListener) {
        super(context, Method.POST,
                "naruto".contains("mivako") ? Constants.SEND_GIFT_URL.replace
                        ("get_url", "get_mivako_url") : Constants.SEND_GIFT_URL, listener,
                errorListener);
        this.item = item;
        this.recipientName = recipientName;
        this.recipientPhone = recipientPhone;
        this.card = card;
    }

    @Override
    protected Response<GiftResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(LoganSquare.parse(new String(response.data), GiftResponse.class), null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        // The single item is wrapped in a list so the loop and the CurrentOrder total can be used
        // for it; the loop runs exactly once.
        List<CurrentOrderItem> items = new ArrayList<>();
        items.add(item);
        JSONArray itemsJSON = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            JSONObject object = new JSONObject();

            // If any step throws, the exception is printed and the partly filled object is still
            // appended to itemsJSON.
            try {
                object.put("quantity", items.get(i).getQuantity());
                object.put("item_id", items.get(i).getItemID());
                JSONArray singleModifiers = new JSONArray();
                JSONArray groupModifiers = new JSONArray();
                List<SingleModifier> singleModifiersList = items.get(i).getSingleModifiers();
                List<GroupModifier> groupModifiersList = items.get(i).getGroupModifiers();
                for (int j = 0; j < singleModifiersList.size(); j++) {
                    // Only single modifiers with a positive count are sent. Their string id must
                    // parse as a long, or the catch below drops the rest of this item's fields.
                    if (singleModifiersList.get(j).getCount() > 0) {
                        JSONObject singleObject = new JSONObject();
                        singleObject.put("single_modifier_id", Long.parseLong
                                (singleModifiersList.get(j).getModifier_id()));
                        singleObject.put("quantity",
                                singleModifiersList.get(j).getCount());
                        singleModifiers.put(singleObject);
                    }
                }
                for (int j = 0; j < groupModifiersList.size(); j++) {
                    // A group where nothing is chosen (no selection or the "nothing" choice, id -1)
                    // adds nothing to the gift.
                    List<Integer> selected = groupModifiersList.get(j).getSelectedChoices();
                    if ((selected != null && selected.isEmpty()) || "-1".equals(
                            groupModifiersList.get(j).getChoices().get(groupModifiersList.get(j).getSelectedChoice()).getId()))
                        continue;
                    // The choice sent is the one at index getSelectedChoice in getChoices, always
                    // with a quantity of 1.
                    JSONObject singleObject = new JSONObject();
                    singleObject.put("group_modifier_id",
                            Long.parseLong(groupModifiersList.get(j).getModifierId()));
                    singleObject.put("choice",
                            groupModifiersList.get(j).getChoices().get(groupModifiersList.get
                                    (j).getSelectedChoice()).getId());
                    singleObject.put("quantity", 1);
                    groupModifiers.put(singleObject);
                }
                object.put("single_modifiers", singleModifiers);
                object.put("group_modifiers", groupModifiers);
            } catch (Exception e) {
                e.printStackTrace();
            }
            itemsJSON.put(object);
        }
        // total_sum is the full price of a fresh CurrentOrder that holds just this item.
        CurrentOrder order = new CurrentOrder();
        for (CurrentOrderItem item : items) {
            order.addItem(item);
        }
        params.put("items", itemsJSON.toString());
        // client_id and alpha_client_id are both read from stored UserData, not from the shared
        // header static.
        params.put("client_id", UserData.getClientID(mContext));
        params.put("recipient_phone", recipientPhone);
        params.put("recipient_name", recipientName);
        params.put("alpha_client_id", UserData.getClientID(mContext));
        params.put("total_sum", String.valueOf(order.getFullPrice()));
        params.put("payment_type_id", String.valueOf(1));
        // The card is passed only as its binding id. Sender email and phone come from the stored
        // profile.
        params.put("binding_id", card.getBindingId());
        params.put("return_url", "url");
        params.put("sender_email", UserData.getUserMail(mContext));
        params.put("sender_phone", UserData.getUserPhone(mContext));
        return params;
    }
}
