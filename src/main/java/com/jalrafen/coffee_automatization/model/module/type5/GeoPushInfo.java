package com.jalrafen.coffee_automatization.model.module.type5;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Module 5: the geo push shown on entering a venue's geofence, with the rules deciding whether it
 * is due (the module's "info" object).
 */
@JsonObject
public class GeoPushInfo {

    @JsonField
    private String head;

    @JsonField
    private String text;

    /**
     * Whether the push is enabled for clients who have ordered before.
     */
    @JsonField(name = "last_order")
    private boolean lastOrder;

    /**
     * The client's last order time in seconds.
     */
    @JsonField(name = "last_order_timestamp")
    private long lastOrderTimestamp;

    /**
     * Days after the last order before the first push.
     */
    @JsonField(name = "days_without_order")
    private int daysWithoutOrder;

    /**
     * Days after the last push before the next one.
     */
    @JsonField(name = "days_without_push")
    private int daysWithoutPush;

    /**
     * Whether the client has already had a geo push; the app sets it from its own record.
     */
    @JsonField
    private boolean pushed;

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isLastOrder() {
        return lastOrder;
    }

    public void setLastOrder(boolean lastOrder) {
        this.lastOrder = lastOrder;
    }

    public long getLastOrderTimestamp() {
        return lastOrderTimestamp;
    }

    public void setLastOrderTimestamp(long lastOrderTimestamp) {
        this.lastOrderTimestamp = lastOrderTimestamp;
    }

    public int getDaysWithoutOrder() {
        return daysWithoutOrder;
    }

    public void setDaysWithoutOrder(int daysWithoutOrder) {
        this.daysWithoutOrder = daysWithoutOrder;
    }

    public int getDaysWithoutPush() {
        return daysWithoutPush;
    }

    public void setDaysWithoutPush(int daysWithoutPush) {
        this.daysWithoutPush = daysWithoutPush;
    }

    public boolean isPushed() {
        return pushed;
    }

    public void setPushed(boolean pushed) {
        this.pushed = pushed;
    }
}
