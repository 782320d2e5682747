/*
 * Binds venues to rows for choosing a venue. getView reuses a ViewHolder stored in the row's tag,
 * sets the title, shows the address only when it is present, and shows the distance only when the
 * adapter was built with showDistance and the venue's distance is positive. Every text is
 * recoloured on each bind.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

/**
 * Venue rows of the order screen's venue choice: title, address and, when asked for, the distance
 * from the user. Row positions are the list's indices.
 */
public class VenuesAdapter extends ArrayAdapter<Venue> {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Fixed at construction; the same flag applies to every row.
     */
    private boolean showDistance;

    /**
     * @param showDistance show each venue's distance (in km from the server; hidden when unknown)
     */
    public VenuesAdapter(Context context, List<Venue> venues, boolean showDistance) {
        super(context, R.layout.item_venue, venues);
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.showDistance = showDistance;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is made with a new row and read back from its tag when the row is reused.
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_venue, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.venueTitleTextView);
            holder.address = (TextView) convertView.findViewById(R.id.venueAddressTextView);
            holder.distance = (TextView) convertView.findViewById(R.id.venueDistanceTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Venue venue = getItem(position);

        holder.title.setText(venue.getTitle());
        // An empty address only hides the view, leaving any old text from a reused row unseen.
        if (TextUtils.isEmpty(venue.getAddress())) {
            holder.address.setVisibility(View.GONE);
        } else {
            holder.address.setText(venue.getAddress());
            holder.address.setVisibility(View.VISIBLE);
        }
        // The server sends 0 when it was not given the user's position.
        if (showDistance && venue.getDistance() > 0) {
            // The raw distance is turned into display text by Helper.calculateDistance.
            holder.distance.setText(Helper.calculateDistance(venue.getDistance(), mContext));
            holder.distance.setVisibility(View.VISIBLE);
        } else {
            holder.distance.setVisibility(View.GONE);
        }

        // Recoloured on every bind because reused rows keep whatever colour they had.
        BaseAppCompatActivity.coloringText(mContext, holder.title);
        BaseAppCompatActivity.coloringAdditionalText(mContext, holder.address);
        BaseAppCompatActivity.coloringAdditionalText(mContext, holder.distance);
        return convertView;
    }

    /**
     * Caches the three text views looked up when the row was inflated.
     */
    static class ViewHolder {
        TextView title;
        TextView address;
        TextView distance;
    }
}
