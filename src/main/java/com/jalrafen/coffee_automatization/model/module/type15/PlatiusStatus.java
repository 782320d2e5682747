package com.jalrafen.coffee_automatization.model.module.type15;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Module 15: the Platius loyalty status of the client, with the payment code and its barcode.
 */
@JsonObject
public class PlatiusStatus {

    @JsonField
    private boolean authorized;

    /**
     * A decimal code that fits an int (the data digits of an EAN-8).
     */
    @JsonField(name = "payment_code")
    private String paymentCode;

    @JsonField(name = "barcode_info")
    private BarCodeInfo barCodeInfo;

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    /**
     * Never null, so callers can read it on any reply.
     */
    public BarCodeInfo getBarCodeInfo() {
        if (barCodeInfo == null)
            barCodeInfo = new BarCodeInfo();
        return barCodeInfo;
    }

    public void setBarCodeInfo(BarCodeInfo barCodeInfo) {
        this.barCodeInfo = barCodeInfo;
    }
}
