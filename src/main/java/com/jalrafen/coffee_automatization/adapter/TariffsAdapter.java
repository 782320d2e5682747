/*
 * Lists tariffs as a single-choice list in which each row has a RadioButton. The shared
 * selectedPosition decides which row is checked. A check change stores the row's position and
 * calls notifyDataSetChanged, so every row is rebuilt and only the chosen one stays checked. Since
 * selectedPosition starts at 0, the first tariff shows as selected until setSelectedPosition says
 * otherwise.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.model.Tariff;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

public class TariffsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<Tariff> objects;
    private final Context mContext;

    /**
     * Defaults to 0; callers read the choice back through getSelectedPosition.
     */
    private int selectedPosition;


    public TariffsAdapter(Context context, List<Tariff> objects) {
        this.mContext = context;
        this.objects = objects;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since tariffs have no stable id here.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so no listener or
        // checked state carries over between rows.
        View view = inflater.inflate(R.layout.item_tariff, null);
        final Tariff tariff = objects.get(position);


        TextView titleTextView = (TextView) view.findViewById(R.id.titleTariffTextView);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
        TextView timeNumberTextView = (TextView) view.findViewById(R.id.timeNumberTextView);
        TextView priceTextView = (TextView) view.findViewById(R.id.priceTextView);


        titleTextView.setText(tariff.getTitle());
        descriptionTextView.setText(tariff.getDescription());

        // Builds text like "<days label> 30, <cups label>10": a space follows the days label, but
        // the amount follows the cups label directly.
        timeNumberTextView.setText(mContext.getString(R.string.days) + " " + tariff.getDays()
                + ", " + mContext.getString(R.string.number_of_cups) + tariff.getAmount());
        priceTextView.setText(mContext.getString(R.string.price) + " " + Helper.getFormattedPrice(tariff.getPrice(),mContext));

        RadioButton checkBox = (RadioButton) view.findViewById(R.id.selectRadioButton);

        // The checked state is set before the listener is attached, so this bind step does not
        // fire onCheckedChanged.
        checkBox.setChecked(position == selectedPosition);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                // Tapping an unchecked radio checks it and stores this position; the full refresh
                // then unchecks every other row.
                selectedPosition = position;

                notifyDataSetChanged();
            }
        });

        BaseAppCompatActivity.coloringText(mContext, titleTextView);
        BaseAppCompatActivity.coloringAdditionalText(mContext, descriptionTextView);
        BaseAppCompatActivity.coloringAdditionalText(mContext, timeNumberTextView);
        BaseAppCompatActivity.coloringAdditionalText(mContext, priceTextView);


        return view;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
