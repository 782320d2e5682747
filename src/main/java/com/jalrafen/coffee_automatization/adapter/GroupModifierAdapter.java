/*
 * Shows the choices of one modifier group as list rows, each with a name, a price and a tick for
 * the selected choice. Every getView call inflates a new row. The price comes from the shop id
 * stored in UserData, and the colours are applied through BaseAppCompatActivity's helpers.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.util.Helper;

public class GroupModifierAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private GroupModifier modifier;
    /**
     * Choice id that marks the "no choice" entry of a group; its row shows the nothing string in
     * place of a title.
     */
    public static final String NOT_REQUIRED_CHOICE = "-1";

    private Context mContext;

    public GroupModifierAdapter(LayoutInflater inflater, GroupModifier modifier, Context  context) {
        super();
        this.inflater = inflater;
        this.modifier = modifier;
        mContext = context;
    }

    @Override
    public int getCount() {
        return modifier.getChoices().size();
    }

    @Override
    public Object getItem(int position) {
        return modifier.getChoices().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        String venueId = UserData.getShopId(parent.getContext());
        View v = inflater.inflate(R.layout.group_modifier_item, null);
        Choice choice = (Choice) getItem(position);
        TextView name = (TextView) v.findViewById(R.id.modifier_item_name);
        if(choice.getId().equals(NOT_REQUIRED_CHOICE))
            name.setText(mContext.getString(R.string.nothing));
        else
            name.setText(choice.getTitle());
        TextView price = (TextView) v.findViewById(R.id.price_modifier);
        // Prices depend on the venue. A zero price is formatted and then blanked, so free choices
        // show no price text.
        double priceValue = choice.getPrice(venueId);
        price.setText(Helper.getFormattedPrice(priceValue, mContext));
        if(priceValue == 0) {
            price.setText("");
        }
        ImageView tick = (ImageView) v.findViewById(R.id.choose_picture);
        // The tick is made visible only for the selected index. Rows are never reused here, so no
        // reset to hidden is needed.
        if (position == modifier.getSelectedChoice()) {
            tick.setVisibility(View.VISIBLE);
        }

        BaseAppCompatActivity.coloringText(mContext, price);
        BaseAppCompatActivity.coloringAdditionalText(mContext, name);
        BaseAppCompatActivity.coloringViewBackground(mContext, tick);

        return v;
    }
}
