// Stand-in for com.jalrafen.alfabankpayment.model.Card (the company's Alfa-Bank card-binding
// library): the real library is not served by any registry here. Only the members the app calls.
package com.jalrafen.alfabankpayment.model;

import com.google.gson.annotations.SerializedName;

/**
 * A bank card bound to the client: masked PAN, brand, and the bank's binding id used to pay with it.
 */
public class Card {

    @SerializedName("pan")
    private String pan;

    @SerializedName("card_type")
    private String cardType;

    @SerializedName("binding_id")
    private String bindingId;

    @SerializedName("client_id")
    private String clientId;

    /**
     * Masked card number, e.g. "411111**1111".
     */
    public String getPan() {
        return pan;
    }

    /**
     * Card brand, e.g. "VISA".
     */
    public String getCardType() {
        return cardType;
    }

    public String getBindingId() {
        return bindingId;
    }

    public String getClientId() {
        return clientId;
    }

    @Override
    public String toString() {
        return cardType + " " + pan;
    }
}
