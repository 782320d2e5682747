/*
 * Builds the order-history list with one row per OrderHistory, showing payment icon, status, order
 * number, total with delivery, delivery date and a place line. Each getView inflates a fresh
 * order_history_element row and a place_order_history row, so no view state carries over between
 * positions. The place is the order's own address for delivery type 2. For other types it is the
 * address of the matching venue from the list passed to the constructor. The shared Calendar only
 * serves to tell seconds from milliseconds in the delivery time.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.FilteredImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryOrdersAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<OrderHistory> ordersHistory;
    private final LayoutInflater inflater;
    private final List<Venue> venueList;
    /**
     * Shared across getView calls; each call sets its time before reading the year, so no earlier
     * value leaks in.
     */
    private Calendar calendar;

    public HistoryOrdersAdapter(Context context, List<OrderHistory> ordersHistory, List<Venue> venueList) {
        this.mContext = context;
        this.ordersHistory = ordersHistory;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.venueList = venueList;
        calendar = Calendar.getInstance();
    }

    public int getCount() {
        return ordersHistory.size();
    }

    public Object getItem(int position) {
        return ordersHistory.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Every call inflates a new row rather than reusing convertView, so every field is set from
     * scratch.
     */
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        final View element = inflater.inflate(R.layout.order_history_element, null);
        OrderHistory orderHistory = (OrderHistory)getItem(pos);
        Helper.logError("orderHistory adapter: "+orderHistory.toString());
        FilteredImageView imageViewPayment = (FilteredImageView) element.findViewById(R.id.imageViewPayment);
        // Payment type 0 shows the cash icon and 1 the card icon; any other value keeps the
        // layout's own image.
        switch(orderHistory.getPaymentType()) {
            case 0:
                imageViewPayment.setImageResource(R.drawable.ic_cash_black_24dp);
                break;
            case 1:
                imageViewPayment.setImageResource(R.drawable.ic_credit_card_black_24dp);
                break;
        }
        int status = orderHistory.getStatus();
        TextView status_text = (TextView) element.findViewById(R.id.textViewStatus);
        // Status codes 0, 1, 2, 3 and 5 map to strings; any other code, such as 4, leaves the
        // layout's text unchanged.
        switch (status) {
            case 0:
                status_text.setText(mContext.getString(R.string.new_order));
                break;
            case 1:
                status_text.setText(mContext.getString(R.string.order_ready));
                break;
            case 2:
                status_text.setText(mContext.getString(R.string.order_canceled_client));
                break;
            case 3:
                status_text.setText(mContext.getString(R.string.order_canceled_barista));
                break;
            case 5:
                status_text.setText(mContext.getString(R.string.order_confirmed));
                break;
        }
        TextView textViewOrderId = (TextView) element.findViewById(R.id.textViewOrderId);
        // The order number is preferred, with the order id as the fallback, and both get a #
        // prefix, so number "17" shows "#17".
        if (TextUtils.isEmpty(orderHistory.getNumber())) {
            textViewOrderId.setText("#" + orderHistory.getOrderID());
        } else {
            textViewOrderId.setText("#" + orderHistory.getNumber());
        }
        if ("naruto".contains("demo")) {
            int actionColor = Color.parseColor(CompanyData.getActionColor(mContext));
            textViewOrderId.setTextColor(actionColor);
        }
        // The shown sum includes delivery: a total of 300 and a delivery price of 50 show 350,
        // formatted by Helper.
        double sum = orderHistory.getTotal()+orderHistory.getDeliveryPrice();
        TextView textViewSum = (TextView) element.findViewById(R.id.textViewSum);
        textViewSum.setText(Helper.getFormattedPrice(sum, mContext));
        TextView textViewDate = (TextView) element.findViewById(R.id.textViewDate);
        // The delivery time is first read as seconds and scaled by 1000 to milliseconds.
        Date mDate = new Date(orderHistory.getDeliveryTime()*1000L);
        calendar.setTimeInMillis(mDate.getTime());
        int year = calendar.get(Calendar.YEAR);
        // delivery time may already be given in milliseconds
        if (year > 3000) {
            mDate = new Date(orderHistory.getDeliveryTime());
        }
        String date = Helper.dateString(mDate);
        textViewDate.setText(date);
        LinearLayout layout = (LinearLayout) element.findViewById(R.id.layoutPlace);
        final View row = inflater.inflate(R.layout.place_order_history, null);
        boolean isFound = true;
        TextView itemText = (TextView) row.findViewById(R.id.itemText);
        // Delivery type 2 shows the order's own address, or an empty text if it is null; any other
        // type looks up the venue whose id matches the order's venue id.
        if (orderHistory.getDeliveryType()!=2) {
            String venueID = orderHistory.getVenueID();
            Venue venue = null;
            for (Venue venueFromList : venueList) {
                if (venueFromList.getId().equals(venueID)) {
                    venue = venueFromList;
                    break;
                }
            }
            // An unknown venue sets the not-found text but also clears isFound, so the place row
            // is left out of the layout entirely.
            if (venue==null) {
                itemText.setText(mContext.getString(R.string.not_found));
                isFound = false;
            } else {
                itemText.setText(venue.getAddress());
            }
        } else {
            if (orderHistory.getAddress()!=null) {
                itemText.setText(orderHistory.getAddress());
            } else {
                itemText.setText("");
            }
        }
        // For delivery type 2 the place row is always added, even when the address text is empty.
        if (isFound) {
            layout.addView(row);
        }

        BaseAppCompatActivity.coloringText(mContext, (TextView) element.findViewById(R.id.textView3));
        BaseAppCompatActivity.coloringText(mContext, textViewSum);
        BaseAppCompatActivity.coloringAdditionalText(mContext, status_text);
        BaseAppCompatActivity.coloringAdditionalText(mContext, itemText);
        BaseAppCompatActivity.coloringAdditionalText(mContext, textViewDate);
        BaseAppCompatActivity.coloringTextToBase(mContext, textViewOrderId);

        return element;
    }
}
