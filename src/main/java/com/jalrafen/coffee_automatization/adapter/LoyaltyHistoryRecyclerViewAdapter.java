/*
 * Binds loyalty history entries into item_loyalty rows, where each entry is a signed amount tied
 * to an order. The isCashback flag, fixed at construction, chooses between two row formats.
 * Cashback rows show the amount in rubles with two decimals, plus the order total. Points rows
 * hide the order total and format the amount through Helper.rubConverter. Positive amounts get a
 * leading plus sign and green text; zero and negative amounts are black.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.LoyaltyHistoryItem;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;
import java.util.Locale;

public class LoyaltyHistoryRecyclerViewAdapter extends RecyclerView.Adapter<LoyaltyHistoryRecyclerViewAdapter.ViewHolder> {


    private Context context;
    private List<LoyaltyHistoryItem> items;
    private boolean isCashback;


    public LoyaltyHistoryRecyclerViewAdapter(Context context, List<LoyaltyHistoryItem> items, boolean isCashback) {
        this.context = context;
        this.items = items;
        this.isCashback = isCashback;
    }

    @Override
    public LoyaltyHistoryRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loyalty, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final LoyaltyHistoryItem item = items.get(position);
        // Both branches set a color because a recycled holder otherwise keeps the color of the row
        // it showed before.
        if (item.getSum() > 0)
            holder.quantity.setTextColor(context.getResources().getColor(R.color.green_color));
        else holder.quantity.setTextColor(context.getResources().getColor(R.color.black));

        // The order id is shown with a leading hash, so an order "512" reads "#512".
        holder.orderId.setText(String.format("#%s", item.getOrder().getOrderId()));
        if (isCashback) {
            holder.orderSum.setVisibility(View.VISIBLE);
            // Locale.US keeps a dot as the decimal mark. A sum of 12.5 renders as "+12.50 ₽", and
            // -3 as "-3.00 ₽", because the minus sign comes from the number itself while the plus
            // is prepended only for positive values.
            holder.quantity.setText(String.format(Locale.US, (item.getSum() > 0 ? "+" : "") + "%.2f ₽", item.getSum()));
            holder.orderSum.setText(String.format(Locale.US, "%.2f ₽", item.getOrder().getTotalSum()));
        } else {
            holder.orderSum.setVisibility(View.GONE);
            // The plus sign is prepended only for positive values. Everything after it, including
            // any unit, is whatever Helper.rubConverter returns; isCashback is always false on
            // this path.
            holder.quantity.setText(String.format(Locale.US, (item.getSum() > 0 ? "+" : "") + "%s", Helper.rubConverter(context, item.getSum(), isCashback)));
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three text views once per inflated row, so binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView quantity;
        public TextView orderId;
        public TextView orderSum;

        public ViewHolder(View itemView) {
            super(itemView);
            quantity = (TextView) itemView.findViewById(R.id.loyalty_quantity);
            orderId = (TextView) itemView.findViewById(R.id.loyalty_order_id);
            orderSum = (TextView) itemView.findViewById(R.id.loyalty_order_sum);
        }
    }
}
