/*
 * Shows the choices of one GroupModifier as tick rows, each with a title, a price and a tick
 * marking the selected positions. onBindViewHolder reads the modifier at bind time and only
 * reports taps through OnItemClickListener. Any change of selection must therefore come from the
 * listener followed by a rebind. setOnItemClickListener must be called before a row is tapped,
 * since the click handler calls the listener without a null check.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.util.Helper;

public class GroupModifierRecyclerViewAdapter extends RecyclerView.Adapter<GroupModifierRecyclerViewAdapter.ViewHolder> {

    /**
     * A choice with this id is titled with the localized "nothing" string rather than its own
     * title.
     */
    public static final String NOT_REQUIRED_CHOICE = "-1";

    private LayoutInflater inflater;
    private GroupModifier modifier;
    private Context mContext;

    private OnItemClickListener onItemClickListener;


    public GroupModifierRecyclerViewAdapter(LayoutInflater inflater, GroupModifier modifier, Context mContext) {
        this.inflater = inflater;
        this.modifier = modifier;
        this.mContext = mContext;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewProduct = LayoutInflater.from(mContext).inflate(R.layout.group_modifier_item, parent, false);
        return new ViewHolder(viewProduct);
    }

    /**
     * The price is the choice's price for the shop id saved in UserData, read again on every bind.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String venueId = UserData.getShopId(mContext);
        Choice choice = modifier.getChoices().get(position);
        if (choice.getId().equals(NOT_REQUIRED_CHOICE)) {
            holder.title.setText(mContext.getString(R.string.nothing));
        } else {
            holder.title.setText(choice.getTitle());
        }
        double priceValue = choice.getPrice(venueId);
        holder.price.setText(Helper.getFormattedPrice(priceValue, mContext));
        // A zero price clears the text set just above: 0.0 shows nothing, while any other value
        // keeps the formatted price.
        if (priceValue == 0) {
            holder.price.setText("");
        }

        // Both branches set visibility so a recycled row never keeps the tick of the row it showed
        // before.
        if (modifier.isPositionSelected(position)) {
            holder.tick.setVisibility(View.VISIBLE);
        } else {
            holder.tick.setVisibility(View.INVISIBLE);
        }

        // The position is captured at bind time and passed unchanged to the listener; the adapter
        // itself does not change the selection.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(position);
            }
        });

        BaseAppCompatActivity.coloringText(mContext, holder.price);
        BaseAppCompatActivity.coloringAdditionalText(mContext, holder.title);
        BaseAppCompatActivity.coloringViewBackground(mContext, holder.tick);
    }

    @Override
    public int getItemCount() {
        return modifier.getChoices().size();
    }

    /**
     * rootView is the whole row and takes the click listener; the text and tick views are looked
     * up once per holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        ImageView tick;
        TextView title;
        TextView price;

        public ViewHolder(View view) {
            super(view);
            rootView = view;

            title = (TextView) view.findViewById(R.id.modifier_item_name);
            price = (TextView) view.findViewById(R.id.price_modifier);
            tick = (ImageView) view.findViewById(R.id.choose_picture);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
