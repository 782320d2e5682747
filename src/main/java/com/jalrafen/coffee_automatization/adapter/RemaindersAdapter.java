/*
 * Builds the rows of a venue list, each showing whether a product is in stock there. getView takes
 * the Venue at the position, fills in title and address, then looks up its Remainder through
 * findRemainder by venue id to choose between an amount in the main colour and a grey "not
 * available". The venues and remainders lists come from the caller and are read as given.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.model.module.type10.Remainder;

import java.util.List;

/**
 * "Where is it in stock": one row per venue with its title, address and the product's stock
 * there, taken from the Remainder with the same venue id. A venue with no remainder, or with a
 * value of 0 or less, reads "not available". getItem returns the row's Venue.
 */
public class RemaindersAdapter extends BaseAdapter {

    private Context mContext;
    private List<Venue> venues;
    /**
     * May be null; then findRemainder finds nothing and every row reads "not available".
     */
    private List<Remainder> remainders;

    public RemaindersAdapter(Context context, List<Venue> venues, List<Remainder> remainders) {
        this.mContext = context;
        this.venues = venues;
        this.remainders = remainders;
    }

    @Override
    public int getCount() {
        // A null venue list gives no rows instead of a crash.
        return venues == null ? 0 : venues.size();
    }

    @Override
    public Venue getItem(int position) {
        return venues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_remainder, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.remainder_venue_title);
        TextView address = (TextView) convertView.findViewById(R.id.remainder_venue_address);
        TextView amount = (TextView) convertView.findViewById(R.id.remainder_amount);

        Venue venue = getItem(position);
        title.setText(venue.getTitle());
        address.setText(venue.getAddress());
        // A null or empty address hides the line so the title stands alone.
        address.setVisibility(venue.getAddress() == null || venue.getAddress().isEmpty() ? View.GONE : View.VISIBLE);

        Remainder remainder = findRemainder(venue.getId());
        // A value of exactly 0 also counts as not available; a fractional value such as 2.5 is
        // shown as "2.5".
        if (remainder != null && remainder.getValue() > 0) {
            double value = remainder.getValue();
            // Whole amounts are shown without a fraction: 3.0 reads "3".
            String number = value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
            amount.setText(mContext.getString(R.string.remainder_in_stock, number));
            amount.setTextColor(mContext.getResources().getColor(R.color.main));
        } else {
            amount.setText(mContext.getString(R.string.product_not_available));
            amount.setTextColor(Color.GRAY);
        }
        return convertView;
    }

    /**
     * Linear scan that returns the first remainder whose venue id matches, or null for a null list
     * or a null id.
     */
    private Remainder findRemainder(String venueId) {
        if (remainders == null || venueId == null) {
            return null;
        }
        for (Remainder remainder : remainders) {
            if (venueId.equals(remainder.getVenueId())) {
                return remainder;
            }
        }
        return null;
    }
}
