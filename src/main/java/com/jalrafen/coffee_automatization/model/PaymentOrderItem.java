package com.jalrafen.coffee_automatization.model;

import com.jalrafen.alfabankpayment.model.Card;

/**
 * One entry of the payment-choice list. Its type is the row kind, not the payment type id:
 * 0 bound card, 1 cash, 2 "add card", 3 "add PayPal", 4 PayPal, 5 cash to the courier.
 */
public class PaymentOrderItem {

    private final int type;

    /**
     * The bound card, for type 0 only.
     */
    private final Card card;

    public PaymentOrderItem(int type) {
        this(type, null);
    }

    public PaymentOrderItem(int type, Card card) {
        this.type = type;
        this.card = card;
    }

    public int getType() {
        return type;
    }

    public Card getCard() {
        return card;
    }

    @Override
    public String toString() {
        return "PaymentOrderItem{type=" + type + (card != null ? ", card=" + card.getPan() : "") + "}";
    }
}
