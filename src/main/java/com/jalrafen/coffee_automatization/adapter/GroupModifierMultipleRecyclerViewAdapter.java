/*
 * Lists the choices of one GroupModifier, drawing each choice either as a tick row or as a
 * minus/count/plus row depending on its maximum amount. getItemViewType picks the row kind from
 * Choice.getMaxAmount, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * it. For counter rows, onBindViewHolder also changes the count of the shared Choice objects held
 * by the modifier. Selection itself is left to the OnItemClickListener: tick rows report taps, and
 * counter rows report each accepted increase or decrease after updating the choice count.
 * setOnItemClickListener must be called before any row is tapped, since every click handler calls
 * the listener without a null check.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.util.Helper;

public class GroupModifierMultipleRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A choice whose id equals this value is titled with the localized "nothing" string instead of
     * its own title.
     */
    public static final String NOT_REQUIRED_CHOICE = "-1";

    public static final int SINGLE_CHOICE = 1; // choices with max amount more than 1
    public static final int GROUP_CHOICE = 2; // choices with max amount of at most 1

    private LayoutInflater inflater;
    private GroupModifier modifier;
    private Context mContext;

    private OnItemClickListener onItemClickListener;

    public GroupModifierMultipleRecyclerViewAdapter(LayoutInflater inflater, GroupModifier modifier, Context mContext) {
        this.inflater = inflater;
        this.modifier = modifier;
        this.mContext = mContext;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Choices with a maximum amount of 0 or 1 become tick rows, and for example a maxAmount of 3
     * becomes a counter row. onBindViewHolder calls this again, so its casts rely on the holder
     * having been created for the same type at that position.
     */
    @Override
    public int getItemViewType(int position) {
        Choice choice = modifier.getChoices().get(position);
        if (choice.getMaxAmount() <= 1) {
            return GROUP_CHOICE;
        } else {
            return SINGLE_CHOICE;
        }
    }

    /**
     * Tick rows inflate group_modifier_item and counter rows inflate single_modifier_item_new,
     * both through an inflater taken from mContext.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == GROUP_CHOICE) {
            View viewProduct = LayoutInflater.from(mContext).inflate(R.layout.group_modifier_item, parent, false);
            holder = new GroupModifierViewHolder(viewProduct);
        } else {
            View viewProduct = LayoutInflater.from(mContext).inflate(R.layout.single_modifier_item_new, parent, false);
            holder = new SingleModifierViewHolder(viewProduct);
        }
        return holder;
    }

    /**
     * The price shown comes from the choice's price for the shop id stored in UserData, so the
     * same choice can show a different price per venue.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == GROUP_CHOICE) {
            
            final GroupModifierViewHolder groupHolder = (GroupModifierViewHolder) holder;
            String venueId = UserData.getShopId(mContext);
            final Choice choice = modifier.getChoices().get(position);

            if (choice.getId().equals(NOT_REQUIRED_CHOICE)) {
                groupHolder.title.setText(mContext.getString(R.string.nothing));
            } else {
                groupHolder.title.setText(choice.getTitle());
            }
            double priceValue = choice.getPrice(venueId);
            groupHolder.price.setText(Helper.getFormattedPrice(priceValue, mContext));
            // A zero price clears the field set just above, so free choices show no price at all.
            if (priceValue == 0) {
                groupHolder.price.setText("");
            }

            // Visibility is set in both branches because holders are recycled and would otherwise
            // keep the tick of a previous row.
            if (modifier.isPositionSelected(position)) {
                groupHolder.tick.setVisibility(View.VISIBLE);
            } else {
                groupHolder.tick.setVisibility(View.INVISIBLE);
            }

            // The handler captures the bind-time position and only forwards it; the tick changes
            // only if the listener updates the modifier and the row is bound again.
            groupHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(position);
                }
            });

            BaseAppCompatActivity.coloringText(mContext, groupHolder.price);
            BaseAppCompatActivity.coloringAdditionalText(mContext, groupHolder.title);
            BaseAppCompatActivity.coloringViewBackground(mContext, groupHolder.tick);
            
        } else {
            
            final SingleModifierViewHolder singleHolder = (SingleModifierViewHolder) holder;
            String venueId = UserData.getShopId(mContext);
            final Choice choice = modifier.getChoices().get(position);

            TextView modifierPrice = singleHolder.price;
            double priceValue = choice.getPrice(venueId);
            modifierPrice.setText(Helper.getFormattedPrice(priceValue, mContext));

            singleHolder.title.setText(choice.getTitle());

            // Plus raises the count only while it differs from the choice's maximum and the
            // modifier's selected-choice count differs from the modifier's maximum. With maxAmount
            // 2 and count 1, a tap sets 2, greys plus and reports the position through
            // onItemClick. A refused tap only greys plus. The analytics event is sent before this
            // check, so it records count plus one even when the tap is refused.
            singleHolder.plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen,
                            "plus_add_pressed", "enabled, " + (choice.getCount() + 1));

                    Log.e("groupModifier", "maxAmount: " + choice.getMaxAmount());
                    if (choice.getCount() != choice.getMaxAmount() && modifier.getSelectedChoices().size() != modifier.getMaxAmount()) {
                        Log.e("groupModifier", "count before: " + choice.getCount());
                        choice.setCount(choice.getCount() + 1);
                        Log.e("groupModifier", "count after: " + choice.getCount());
                        singleHolder.count.setText(choice.getCount() + "");

                        if (choice.getCount() == choice.getMaxAmount()) {
                            singleHolder.plus.setTextColor(Color.GRAY);
                            BaseAppCompatActivity.coloringButtonText(mContext, singleHolder.minus);
                        }
                        BaseAppCompatActivity.coloringButtonText(mContext, singleHolder.minus);
                        onItemClickListener.onItemClick(position);
                    } else {
                        singleHolder.plus.setTextColor(Color.GRAY);
                        BaseAppCompatActivity.coloringButtonText(mContext, singleHolder.minus);
                    }
                }
            });

            // Minus stops at the choice's minimum amount: at the minimum a tap only greys minus.
            // Otherwise the count drops by one, plus regains its colour if the count was at the
            // maximum, and onItemDescreasedClick reports the position. With minAmount 0 and count
            // 1, a tap sets 0 and greys minus.
            singleHolder.minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (choice.getCount() == choice.getMinAmount()) {
                        singleHolder.minus.setTextColor(Color.GRAY);
                        BaseAppCompatActivity.coloringButtonText(mContext, singleHolder.plus);
                    } else {
                        if (choice.getCount() == choice.getMaxAmount()) {
                            BaseAppCompatActivity.coloringButtonText(mContext, singleHolder.plus);
                        }
                        choice.setCount(choice.getCount() - 1);

                        AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen,
                                "minus_pressed", "enabled, " + choice.getCount());

                        if (choice.getCount() == choice.getMinAmount()) {
                            singleHolder.minus.setTextColor(Color.GRAY);
                            BaseAppCompatActivity.coloringButtonText(mContext, singleHolder.plus);
                        }
                        singleHolder.count.setText(choice.getCount() + "");
                        onItemClickListener.onItemDescreasedClick(position);
                    }
                }
            });
            // Text and colours are set on every bind because a recycled holder may still show the
            // count and grey buttons of another row.
            singleHolder.count.setText(choice.getCount() + "");
            if (choice.getCount() == choice.getMinAmount() || choice.getCount() == 0) {
                singleHolder.minus.setTextColor(Color.GRAY);
            }

            BaseAppCompatActivity.coloringButtonText(mContext, singleHolder.plus);
            BaseAppCompatActivity.coloringTextToBase(mContext, singleHolder.count);
            // This check decides the colour minus keeps after binding: it ends grey only when the
            // count equals the minimum, even when the count is zero and the earlier check greyed
            // it.
            if (choice.getCount() == choice.getMinAmount()) {
                singleHolder.minus.setTextColor(Color.GRAY);
            } else {
                BaseAppCompatActivity.coloringButtonText(mContext, singleHolder.minus);
            }
            
        }
    }

    @Override
    public int getItemCount() {
        return modifier.getChoices().size();
    }

    /**
     * Holds the tick row's views; rootView is the whole row and receives the click listener.
     */
    public static class GroupModifierViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        ImageView tick;
        TextView title;
        TextView price;

        public GroupModifierViewHolder(View view) {
            super(view);
            rootView = view;

            title = (TextView) view.findViewById(R.id.modifier_item_name);
            price = (TextView) view.findViewById(R.id.price_modifier);
            tick = (ImageView) view.findViewById(R.id.choose_picture);
        }

    }
    
    /**
     * Holds the counter row's views, with the current count shown on a Button placed between minus
     * and plus.
     */
    public static class SingleModifierViewHolder extends RecyclerView.ViewHolder {
        
        View rootView;

        TextView title;
        TextView price;
        Button minus;
        Button count;
        Button plus;

        public SingleModifierViewHolder(View view) {
            super(view);
            rootView = view;

            title = (TextView) view.findViewById(R.id.modifier_item_name);
            price = (TextView) view.findViewById(R.id.modifier_price);
            minus = (Button) view.findViewById(R.id.minusButton);
            count = (Button) view.findViewById(R.id.countButton);
            plus = (Button) view.findViewById(R.id.plusButton);
        }
        
    }

    /**
     * onItemClick is called for tick-row taps and for accepted plus taps, and
     * onItemDescreasedClick for accepted minus taps, each with the bound position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemDescreasedClick(int position);
    }

}
