/*
 * Lists payment choices for a picker, inflating one layout per PaymentOrderItem type: add-card and
 * add-PayPal prompts, a saved card, cash, cash to courier and PayPal. currentPaymentType is fixed
 * at construction and decides which row keeps its end tick image. Each getView call inflates a
 * fresh view and does not reuse convertView.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.model.PaymentOrderItem;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.FilteredImageView;

import java.util.List;

public class ChoosePaymentAdapter extends ArrayAdapter<PaymentOrderItem> {

    private LayoutInflater inflater;
    private Context mContext;

    /**
     * Uses the selected-payment numbering, not the item-type numbering that getView switches on.
     */
    private int currentPaymentType;

    public ChoosePaymentAdapter(Context context, List<PaymentOrderItem> objects, int currentType) {
        super(context, R.layout.item_with_pictures_settings, objects);

        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        currentPaymentType = currentType;

    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View v = convertView;

        PaymentOrderItem item = getItem(position);

        Helper.logError("payment choose view", item.toString());

        // item types and the current payment type use different numbering
        switch (getItemViewType(position)) {
            case 2: // add card
                v = inflater.inflate(R.layout.add_card, null);

                break;
            case 3: // add PayPal account
                v = inflater.inflate(R.layout.paypal_add_account, null);

                break;
            case 0: // card
                v = inflater.inflate(R.layout.item_with_pictures_left_right, null);
                // A card row shows the card type and the last four characters of the pan, so a pan
                // ending in 3456 shows the type followed by " ...3456". The pan needs at least
                // four characters, or substring throws.
                String number = item.getCard().getPan();
                TextView itemText = (TextView) v.findViewById(R.id.itemText);
                itemText.setText(item.getCard().getCardType() + " ..." +
                        number.substring(number.length() - 4, number.length()));
                // The tick stays only when the current type is 1 and the stored last card equals
                // this pan, so among several cards only the saved one is marked.
                if(!(currentPaymentType==1&&
                        PaymentTypesData.getLastCard(mContext).equals(number))){
                    v.findViewById(R.id.imageViewEnd).setVisibility(View.GONE);
                }

                break;
            case 1: // cash
                v = inflater.inflate(R.layout.item_with_pictures_left_right, null);

                ((FilteredImageView)v.findViewById(R.id.imageViewStart)).
                        setImageResource(R.drawable.ic_cash_black_24dp);
                TextView itemTextCash = (TextView) v.findViewById(R.id.itemText);
                itemTextCash.setText(mContext.getString(R.string.cash_type));

                // Item type 1 (cash) matches current type 0.
                if(!(currentPaymentType==0)){
                    v.findViewById(R.id.imageViewEnd).setVisibility(View.GONE);
                }

                break;


            case 5: // cash to courier

                v = inflater.inflate(R.layout.item_with_pictures_left_right, null);

                ((FilteredImageView)v.findViewById(R.id.imageViewStart)).
                        setImageResource(R.drawable.ic_run_black_24dp);
                TextView itemTextCourier = (TextView) v.findViewById(R.id.itemText);
                itemTextCourier.setText(mContext.getString(R.string.cash_courier_type));

                // Courier and PayPal use the same number in both schemes, 5 and 4.
                if(!(currentPaymentType==5)){
                    v.findViewById(R.id.imageViewEnd).setVisibility(View.GONE);
                }

                break;
            case 4: // PayPal
                v = inflater.inflate(R.layout.paypal_with_pictures_left_right, null);
                if(!(currentPaymentType==4)){
                    v.findViewById(R.id.imageViewEnd).setVisibility(View.GONE);
                }


                break;
        }

        // An item type outside these cases returns convertView unchanged, which may be null.
        return v;

    }
}
