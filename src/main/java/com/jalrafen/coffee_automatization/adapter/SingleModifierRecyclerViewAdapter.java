/*
 * Shows a list of SingleModifier rows, each with a title, the price for the shop currently stored
 * in UserData, and a minus, count and plus stepper that edits the modifier's count in place. The
 * listeners set in onBindViewHolder capture the holder and the modifier, so each tap changes the
 * shared model object and that row's views directly, with no rebind. Tapping the count button
 * collapses the stepper so the plus button shows the count, and a later plus tap expands it again.
 * Gray text marks a button that has reached a limit (min or max), and coloringButtonText gives a
 * button back its base color.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

/**
 * The list passed in is kept by reference, so counts changed here are read from those same
 * SingleModifier objects by whoever supplied them.
 */
public class SingleModifierRecyclerViewAdapter extends RecyclerView.Adapter<SingleModifierRecyclerViewAdapter.ViewHolder> {

    private List<SingleModifier> modifier;
    private Context mContext;
    private LayoutInflater inflater;

    public static final String NOT_REQUIRED_CHOICE = "-1";

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with the adapter's own context rather than the parent's, and with attachToRoot
        // false so RecyclerView can attach the row itself.
        View viewProduct = LayoutInflater.from(mContext).inflate(R.layout.single_modifier_item, parent,
                false);

        return new ViewHolder(viewProduct);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        String venueId = UserData.getShopId(mContext);
        final SingleModifier singleModifier = modifier.get(position);
        TextView textView = holder.price;
        // The price depends on the venue, so it is looked up with the current shop id on every
        // bind rather than cached.
        double priceValue =  singleModifier.getPrice(venueId);
        textView.setText(Helper.getFormattedPrice(priceValue, mContext));

        holder.title.setText(singleModifier.getTitle());

        holder.count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the stepper: count and minus disappear and the plus button takes over
                // showing the number, or "+" when the count is 0.
                holder.count.setVisibility(View.GONE);
                holder.minus.setVisibility(View.GONE);

                int number = singleModifier.getCount();
                if (number==0) {
                    holder.plus.setText("+");
                    AnalyticsTracker.sendEvent(mContext,R.string.singleModifierScreen, "plus_one_pressed", "");
                } else {
                    holder.plus.setText(""+singleModifier.getCount());
                    AnalyticsTracker.sendEvent(mContext,R.string.singleModifierScreen, "number_pressed", ""+number);
                }
            }
        });

        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The reported value is count + 1, computed before the max check below, so at max
                // it reports a count that is not applied.
                AnalyticsTracker.sendEvent(mContext,R.string.singleModifierScreen,"plus_add_pressed", "enabled, "+(singleModifier.getCount()+1));
                // A visible count means the stepper is expanded and plus increments; otherwise
                // this tap only re-expands it.
                if (holder.count.getVisibility()==View.VISIBLE) {

                    if(singleModifier.getCount() == singleModifier.getMax()){
                        holder.plus.setTextColor(Color.GRAY);
                        BaseAppCompatActivity.coloringButtonText(mContext, holder.minus);
                    }
                    else{ singleModifier.setCount(singleModifier.getCount() + 1);
                        holder.count.setText(""+singleModifier.getCount());

                        if(singleModifier.getCount() == singleModifier.getMax()){
                            holder.plus.setTextColor(Color.GRAY);
                            BaseAppCompatActivity.coloringButtonText(mContext, holder.minus);}
                    }
                } else {
                    holder.count.setVisibility(View.VISIBLE);
                    holder.minus.setVisibility(View.VISIBLE);

                    // Re-expanding from 0 starts the count at 1; a nonzero count is shown
                    // unchanged.
                    int number = singleModifier.getCount();
                    if (number == 0)
                        singleModifier.setCount(number + 1);


                    // Restores the "+" label, because the collapsed state put the count number on
                    // this button.
                    holder.plus.setText("+");
                    holder.count.setText(""+singleModifier.getCount());

                    if(singleModifier.getCount() == singleModifier.getMin() ||
                            singleModifier.getCount() == 0)
                        holder.minus.setTextColor(Color.GRAY);

                    if(singleModifier.getCount() == singleModifier.getMax())
                        holder.plus.setTextColor(Color.GRAY);





                }
                // The minus keeps the gray it was given at min or 0.
                if (singleModifier.getCount() != singleModifier.getMin() && singleModifier.getCount() != 0)
                    BaseAppCompatActivity.coloringButtonText(mContext, holder.minus);

            }
        });

        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // At min the count is left unchanged; only the colors are refreshed.
                if(singleModifier.getCount() == singleModifier.getMin()){
                    holder.minus.setTextColor(Color.GRAY);
                    BaseAppCompatActivity.coloringButtonText(mContext, holder.plus);
                }
                else {
                    // Leaving max frees the plus again, so its base color is restored before the
                    // decrement.
                    if ((singleModifier.getCount() == singleModifier.getMax())) {
                        BaseAppCompatActivity.coloringButtonText(mContext, holder.plus);
                    }
                    // Example with min 1 and count 2: the count becomes 1, equals min, and the
                    // minus turns gray.
                    singleModifier.setCount(singleModifier.getCount() - 1);

                    AnalyticsTracker.sendEvent(mContext,R.string.singleModifierScreen,"minus_pressed", "enabled, "+singleModifier.getCount());

                    if(singleModifier.getCount() == singleModifier.getMin()){
                        holder.minus.setTextColor(Color.GRAY);
                        BaseAppCompatActivity.coloringButtonText(mContext, holder.plus);
                    }

                    holder.count.setText(""+singleModifier.getCount());
                }


            }
        });

        // Any count above 0 is shown as it stands.
        if (singleModifier.getCount() > 0) {
            holder.count.setText(""+singleModifier.getCount());
        } else {
            // A recycled row shows no earlier item's count.
            holder.count.setText("0");
        }

        // Gray at min or 0 here, but the check below sets the minus color again by comparing with
        // min alone.
        if(singleModifier.getCount() == singleModifier.getMin() ||
                singleModifier.getCount() == 0)
        {holder.minus.setTextColor(Color.GRAY);}

        // The plus always starts with its base color on bind, even when the count is already at
        // max.
        BaseAppCompatActivity.coloringButtonText(mContext, holder.plus);
        BaseAppCompatActivity.coloringTextToBase(mContext, holder.count);

        // This last check sets the minus color on bind: gray at min, where it does nothing, base
        // color above it.
        if (singleModifier.getCount() == singleModifier.getMin())
            holder.minus.setTextColor(Color.GRAY);
        else BaseAppCompatActivity.coloringButtonText(mContext, holder.minus);


    }

    @Override
    public int getItemCount() {
        return modifier.size();
    }

    /**
     * Caches the row's views once per holder; minus, count and plus are Buttons, so each one takes
     * clicks and a text color.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView price;
        public Button minus;
        public Button count;
        public Button plus;
        public View rootView;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            title = (TextView) view.findViewById(R.id.modifier_item_name);
            price = (TextView) view.findViewById(R.id.modifier_price);
            minus = (Button) view.findViewById(R.id.minusButton);
            count = (Button) view.findViewById(R.id.countButton);
            plus = (Button) view.findViewById(R.id.plusButton);

        }
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * The context is used for inflation, the shop id, price formatting, analytics and button
     * colors.
     */
    public SingleModifierRecyclerViewAdapter(LayoutInflater inflater, List<SingleModifier> modifier,
                                             Context context) {
        this.inflater = inflater;
        this.modifier = modifier;
        mContext = context;
    }

}
