/*
 * Shows venue cards, each pairing a venue's title, address and backdrop picture with its first
 * item's circle-cropped picture, title and price for the current shop. Row taps and price-button
 * taps forward the clicked view and the position to two separate listeners. The row listener
 * defaults to a no-op, so row taps before setOnItemClickListener do nothing. The price listener
 * has no default, so it must be set through setOnItemPriceButtonClick before any price tap.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.unified.VenueProduct;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.transformation.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VenueProductAdapter extends RecyclerView.Adapter<VenueProductAdapter.ViewHolder> {
    private List<VenueProduct> venues;
    private Context mContext;
    private Picasso picasso;

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemPriceButtonClickListener onItemPriceButtonClick;

    public interface OnItemPriceButtonClickListener {
        void onItemPriceButtonClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemPriceButtonClick(OnItemPriceButtonClickListener onItemPriceButtonClick) {
        this.onItemPriceButtonClick = onItemPriceButtonClick;
    }

    public VenueProductAdapter(List<VenueProduct> venues, Context context) {
        this.venues = venues;
        // RGB_565 uses 2 bytes per pixel and no alpha, half the memory of the default ARGB_8888.
        picasso = new Picasso.Builder(context).defaultBitmapConfig(Bitmap.Config.RGB_565).build();
        onItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        };
        mContext = context;
    }

    /**
     * Holds two groups of views: the venue card (backdrop, title, info) and its featured item
     * (picture, title, price button).
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView backdrop;

        public TextView title, info;

        public ImageView itemPicture;
        public TextView itemTitle;
        public Button itemButton;

        public ViewHolder(View view) {
            super(view);
            backdrop = (ImageView) view.findViewById(R.id.backdrop);
            title = (TextView) view.findViewById(R.id.venue_title);
            info = (TextView) view.findViewById(R.id.venue_info);

            itemPicture = (ImageView) view.findViewById(R.id.item_picture);
            itemTitle = (TextView) view.findViewById(R.id.item_title);
            itemButton = (Button) view.findViewById(R.id.price_button);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_venue_product, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The price depends on the venue, so the current shop id is read on every bind.
        String venueId = UserData.getShopId(mContext);
        VenueProduct item = venues.get(position);

        holder.title.setText(item.getVenueInfo().getTitle());
        holder.info.setText(item.getVenueInfo().getAddress());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tapped view and the position captured when this row was bound.
                onItemClickListener.onItemClick(v, position);
            }
        });

        // fit() waits until the ImageView is measured and scales to its size, and centerCrop fills
        // it, cropping any overflow.
        Picasso.with(mContext).load(item.getVenueInfo().getPic())
                .fit()
                .centerCrop()
                .into(holder.backdrop);
        // Each VenueProduct needs at least one item; otherwise get(0) throws.
        Picasso.with(mContext).load(item.getItems().get(0).getPic())
                .fit()
                .centerCrop()
                .transform(new CircleTransform())
                .into(holder.itemPicture);
        // Only the first item of each VenueProduct is shown; any later items are not displayed by
        // this adapter.
        holder.itemTitle.setText(item.getItems().get(0).getTitle());
        holder.itemButton.setText(Helper.getFormattedPrice(item.getItems().get(0).getPrice(venueId),mContext));

        holder.itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemPriceButtonClick.onItemPriceButtonClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return venues.size();
    }

    /**
     * Returns the adapter's live list, so a click listener can look up the VenueProduct at the
     * position it was given.
     */
    public List<VenueProduct> getVenues() {
        return venues;
    }
}
