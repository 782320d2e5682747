/*
 * Shows single modifiers as rows with a count you can step up and down. getView binds a ViewHolder
 * kept in the row's tag and attaches plus and minus listeners that change the count on the
 * caller's SingleModifier objects. After each tap, showCount redraws the count and greys out any
 * button that can't act. The price comes from the modifier for the shop id stored in UserData, so
 * the same list can show different prices per venue.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
 * ListView rows for the old single-modifier dialog: name, price for the current venue and a
 * minus / count / plus counter kept within the modifier's min..max. Taps change the count on the
 * caller's own SingleModifier objects; a button that can't be used is grey.
 */
public class SingleModifierAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The caller's own list; the counts changed here are read back from these same objects.
     */
    private List<SingleModifier> modifiers;

    public SingleModifierAdapter(Context context, LayoutInflater inflater, List<SingleModifier> modifiers) {
        this.mContext = context;
        this.inflater = inflater;
        this.modifiers = modifiers;
    }

    @Override
    public int getCount() {
        // A null list gives no rows.
        return modifiers == null ? 0 : modifiers.size();
    }

    @Override
    public SingleModifier getItem(int position) {
        return modifiers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.single_modifier_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SingleModifier modifier = getItem(position);
        holder.title.setText(modifier.getTitle());
        // The price is looked up for the currently stored shop id on every bind.
        holder.price.setText(Helper.getFormattedPrice(modifier.getPrice(UserData.getShopId(mContext)), mContext));
        showCount(holder, modifier);

        // Listeners are replaced on each bind because holders are reused; each captures this
        // bind's holder and modifier.
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at max: with max 2 and count 2 a tap changes nothing and sends no event,
                // but showCount still redraws.
                if (modifier.getCount() < modifier.getMax()) {
                    modifier.setCount(modifier.getCount() + 1);
                    AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen,
                            "plus_add_pressed", modifier.getModifier_id() + ", " + modifier.getCount());
                }
                // Runs even when nothing changed, so the row always matches the model.
                showCount(holder, modifier);
            }
        });
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both limits apply, so the count never drops below 0 even when min is negative;
                // with min 0 and count 1 a tap gives 0.
                if (modifier.getCount() > modifier.getMin() && modifier.getCount() > 0) {
                    modifier.setCount(modifier.getCount() - 1);
                    AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen,
                            "minus_pressed", modifier.getModifier_id() + ", " + modifier.getCount());
                }
                showCount(holder, modifier);
            }
        });
        return convertView;
    }

    private void showCount(ViewHolder holder, SingleModifier modifier) {
        holder.count.setText(String.valueOf(modifier.getCount()));
        BaseAppCompatActivity.coloringTextToBase(mContext, holder.count);
        // The same test as the minus listener, so minus is grey exactly when a tap would do
        // nothing.
        if (modifier.getCount() <= modifier.getMin() || modifier.getCount() <= 0) {
            holder.minus.setTextColor(Color.GRAY);
        } else {
            BaseAppCompatActivity.coloringButtonText(mContext, holder.minus);
        }
        // Matches the plus listener's limit: grey once count reaches max.
        if (modifier.getCount() >= modifier.getMax()) {
            holder.plus.setTextColor(Color.GRAY);
        } else {
            BaseAppCompatActivity.coloringButtonText(mContext, holder.plus);
        }
    }

    /**
     * Created once per inflated row and kept in the view's tag.
     */
    private static class ViewHolder {
        TextView title;
        TextView price;
        Button minus;
        Button count;
        Button plus;

        ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.modifier_item_name);
            price = (TextView) view.findViewById(R.id.modifier_price);
            minus = (Button) view.findViewById(R.id.minusButton);
            count = (Button) view.findViewById(R.id.countButton);
            plus = (Button) view.findViewById(R.id.plusButton);
        }
    }
}
