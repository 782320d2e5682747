/*
 * Shows menu search suggestions, one row per cursor row, with a title, an optional circular
 * picture and a price button. The cursor must provide the TITLE, PRICE and PIC columns. newView
 * only inflates the row layout, and bindView fills it from the cursor's current row. A tap on the
 * price is passed to the listener given to setOnItemPriceClickListener.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.callback.OnItemPriceClickListener;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.transformation.CircleTransform;
import com.squareup.picasso.Picasso;

public class MenuSuggestionsAdapter extends CursorAdapter {
    private LayoutInflater mInflater;
    /**
     * Column names that bindView looks up with getColumnIndex on every bind, so any cursor given
     * to this adapter must contain all three.
     */
    public static final String TITLE = "TITLE";
    public static final String PRICE = "PRICE";
    public static final String PIC = "PIC";

    private OnItemPriceClickListener onItemPriceClickListener;

    public void setOnItemPriceClickListener(OnItemPriceClickListener onItemPriceClickListener) {
        this.onItemPriceClickListener = onItemPriceClickListener;
    }

    public MenuSuggestionsAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        // Kept so that newView can inflate rows without fetching the service again for each new
        // row.
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Inflated without a parent, so any layout_* attributes on the row's root element are not
        // applied.
        View v = mInflater.inflate(R.layout.product_row_suggestion, null);

        return v;
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        final TextView title = (TextView) view.findViewById(R.id.product_title);
        final ImageView icon = (ImageView) view.findViewById(R.id.product_icon);
        final TextView priceButton = (TextView) view.findViewById(R.id.price_button);


        String titleText = cursor.getString(cursor.getColumnIndex(TITLE));
        title.setText(titleText);

        // A null or empty PIC makes the icon INVISIBLE rather than GONE, so it keeps its space and
        // titles stay aligned with rows that do have a picture.
        String pic = cursor.getString(cursor.getColumnIndex(PIC));
        if (!TextUtils.isEmpty(pic)) {
            // A recycled row may have been hidden for an item without a picture.
            icon.setVisibility(View.VISIBLE);
            Picasso.with(context).load(pic).fit().centerInside()
                    .transform(new CircleTransform())
                    .into(icon);
        } else
            icon.setVisibility(View.INVISIBLE);

        // PRICE is read as a double and turned into display text by Helper, using the context held
        // by CursorAdapter.
        double price = cursor.getDouble(cursor.getColumnIndex(PRICE));
        priceButton.setText(Helper.getFormattedPrice(price, mContext));

        // setOnItemPriceClickListener must have been called before a price is tapped. The click
        // passes this row's cursor position, taken at bind time, and the title text shown in this row.
        final int position = cursor.getPosition();
        priceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemPriceClickListener.onItemPriceClick(position, title.getText().toString());
            }
        });

        // Colours are applied after the texts are set, to the title and the price button.
        BaseAppCompatActivity.coloringAdditionalText(mContext, title);
        BaseAppCompatActivity.coloringTextToBase(mContext, priceButton);
    }
}
