package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The payment part of an order: the payment type (-1 none, 0 cash, 1 card, 4 PayPal, 5 cash to
 * the courier), the bonus amount paid from the wallet and, for a card, its binding.
 */
@JsonObject
public class Payment {

    @JsonField(name = "type_id")
    private int typeID;

    @JsonField(name = "wallet_payment")
    private double wallet;

    @JsonField(name = "binding_id")
    private String bindingID;

    /**
     * The card's own client id at the payment gateway.
     */
    @JsonField(name = "client_id")
    private String clientID;

    @JsonField(name = "return_url")
    private String returnURL;

    public Payment() {
    }

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public double getWallet() {
        return wallet;
    }

    public void setWallet(double wallet) {
        this.wallet = wallet;
    }

    public String getBindingID() {
        return bindingID;
    }

    public void setBindingID(String bindingID) {
        this.bindingID = bindingID;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getReturnURL() {
        return returnURL;
    }

    public void setReturnURL(String returnURL) {
        this.returnURL = returnURL;
    }
}
