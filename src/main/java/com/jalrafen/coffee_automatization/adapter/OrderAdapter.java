/*
 * Shows the current order as a single list built from three lists in a fixed order: order items,
 * then gifts, then order gifts. getView builds every row from scratch and shows title, quantity,
 * price, modifiers and a picture, with an optional blur and badge chosen from the price, the
 * enabled ids, the points and the row's source. Rows from the first two lists get minus and plus
 * buttons, revealed by tapping the price area and hidden again after three seconds. These buttons
 * change quantities or remove items in the lists themselves and report every change through
 * UpdateOrderCallback. getItem records whether the fetched row is an order gift in isOrderGift,
 * and getView reads that flag right after calling it.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.Finals;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.UpdateOrderCallback;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.transformations.BlurTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public final class OrderAdapter extends BaseAdapter {

    /**
     * The constructor stores the caller's lists, so removals made by the minus button also change
     * the lists the caller passed in.
     */
    private List<CurrentOrderItem> orderItems, gifts, orderGifts;
    private final LayoutInflater inflater;
    private Context mContext;
    private UpdateOrderCallback callback;
    /**
     * Overwritten by every getItem call, so it only describes the item fetched last.
     */
    private boolean isOrderGift;

    public OrderAdapter(final Context context, List<CurrentOrderItem> orderItems, List<CurrentOrderItem> gifts, List<CurrentOrderItem> orderGifts, View view, UpdateOrderCallback callback) {
        this.orderItems = orderItems;
        this.gifts = gifts;
        this.orderGifts = orderGifts;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;

        // Null lists are swapped for empty ones, so the size arithmetic in getItem and getView
        // never meets null.
        if (this.orderItems == null) this.orderItems = new ArrayList<>();
        if (this.gifts == null) this.gifts = new ArrayList<>();
        if (this.orderGifts == null) this.orderGifts = new ArrayList<>();

        this.callback = callback;
    }

    @Override
    public int getCount() {
        int count = 0;

        if (orderItems != null) count += orderItems.size();
        if (gifts != null) count += gifts.size();
        if (orderGifts != null) count += orderGifts.size();

        return count;
    }

    @Override
    public Object getItem(int i) {
        // Positions run through the lists in order; with 2 order items, 1 gift and 1 order gift,
        // positions 0 and 1 are order items, 2 is gifts[0] and 3 is orderGifts[0].
        if (i < orderItems.size()) {
            isOrderGift = false;
            return orderItems.get(i);
        } else if (i < orderItems.size() + gifts.size()) {
            isOrderGift = false;
            return gifts.get(i - orderItems.size());
        } else {
            isOrderGift = true;
            return orderGifts.get(i - orderItems.size() - gifts.size());
        }
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so it changes when an earlier row is removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // The shop id is used to price each item, and the enabled ids decide the exclamation
        // badge; both are read again for every row.
        final String venueId = UserData.getShopId(mContext);
        final List<String> enabledIds = OrderData.getEnableIds(mContext);

        // convertView is not reused, so each call creates a new row with its own listeners and
        // Handler.
        final View view = inflater.inflate(R.layout.order_element, null);
        // Besides returning the item, this call sets isOrderGift, which the picture logic below
        // depends on.
        final CurrentOrderItem item = (CurrentOrderItem) getItem(position);
        final TextView titleTextView = (TextView) view.findViewById(R.id.order_element_title);
        titleTextView.setText(item.getTitle());
        final TextView quantityTextView = (TextView) view.findViewById(R.id.order_element_quantity);
        quantityTextView.setText(String.format("x%s", Integer.toString(item.getQuantity())));

        final TextView priceTextView = (TextView) view.findViewById(R.id.order_element_price);
        priceTextView.setText(Helper.getFormattedPrice(item.getPrice(venueId), mContext));
        String modifiers = "";
        final String singleModifiersString = item.singleModifiersToString();
        final String groupModifiersString = item.groupModifiersToString();

        // Single modifiers come first, and ", " is added only when both strings are non-empty;
        // "Milk x2" and "Large" give "Milk x2, Large".
        if (!singleModifiersString.equals(""))
            modifiers += singleModifiersString;
        if ((!singleModifiersString.equals("")) && (!groupModifiersString.equals("")))
            modifiers += ", ";
        if (!groupModifiersString.equals(""))
            modifiers += groupModifiersString;

        final TextView modifiersTextView = (TextView) view.findViewById(R.id.order_element_modifiers);
        if (!modifiers.equals("") && !modifiers.equals(", "))
            modifiersTextView.setText(modifiers);
        else modifiersTextView.setVisibility(View.GONE);

        final ImageView pic = (ImageView) view.findViewById(R.id.order_element_pic);
        // Without a picture, the picture container starts hidden; some branches below show or hide
        // it again.
        if (TextUtils.isEmpty(item.getPic())) {
            view.findViewById(R.id.order_element_rl).setVisibility(View.GONE);
        }

        if (mContext.getResources().getBoolean(R.bool.center_crop))
            pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        else pic.setScaleType(ImageView.ScaleType.FIT_CENTER);

        final ImageView picture = (ImageView) view.findViewById(R.id.order_element_stop);
        // Priced items that are not order gifts go here. If the item id is among the enabled ids,
        // it gets a blurred picture with an exclamation badge, or, without a picture, the gift
        // label with quantity and price hidden. Order gifts and zero-priced items take the else
        // branch.
        if (!isOrderGift && item.getPrice(venueId) != 0){

            if (enabledIds.contains(item.getItemID())) {
                if (!TextUtils.isEmpty(item.getPic())) {
                    // Blur is applied only above JELLY_BEAN_MR1; on that version or older the
                    // picture loads unblurred but still gets the badge.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        Picasso.with(pic.getContext()).load(item.getPic()).fit().centerCrop()
                                .into(pic);
                    } else {
                        Picasso.with(pic.getContext()).load(item.getPic()).fit().centerCrop()
                                .transform(new BlurTransformation(mContext, 7))
                                .into(pic);
                    }

                    picture.setImageResource(R.drawable.exclamation);
                    picture.setVisibility(View.VISIBLE);

                    view.findViewById(R.id.order_element_rl).setVisibility(View.VISIBLE);
                } else {
                    picture.setVisibility(View.GONE);
                    view.findViewById(R.id.order_element_gift).setVisibility(View.VISIBLE);
                    quantityTextView.setVisibility(View.GONE);
                    priceTextView.setVisibility(View.GONE);
                }
            } else {
                // Items not in the enabled ids first get the plain picture, or the container is
                // hidden when there is none.
                if (!TextUtils.isEmpty(item.getPic())) {
                    Picasso.with(pic.getContext()).load(item.getPic()).fit().centerCrop()
                            .into(pic);
                } else {
                    view.findViewById(R.id.order_element_rl).setVisibility(View.GONE);
                }

                // Items with points load the picture again with blur and show the gift badge;
                // without a picture, the container is still made visible with only the badge.
                if (item.getPoints() != 0) {
                    if (!TextUtils.isEmpty(item.getPic())) {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            Picasso.with(pic.getContext()).load(item.getPic()).fit().centerCrop()
                                    .into(pic);
                        } else {

                            Picasso.with(pic.getContext()).load(item.getPic()).fit().centerCrop()
                                    .transform(new BlurTransformation(mContext, 7))
                                    .into(pic);
                        }
                    }
                    picture.setImageResource(R.drawable.gift_icon);
                    picture.setVisibility(View.VISIBLE);

                    view.findViewById(R.id.order_element_rl).setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Order gifts and zero-priced items show a blurred picture with the gift badge, or the
            // gift label with quantity and price hidden when there is no picture.
            if (!TextUtils.isEmpty(item.getPic())) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Picasso.with(pic.getContext()).load(item.getPic()).fit().centerCrop()
                            .into(pic);
                } else {
                    Picasso.with(pic.getContext()).load(item.getPic()).fit().centerCrop()
                            .transform(new BlurTransformation(mContext, 7))
                            .into(pic);
                }

                picture.setImageResource(R.drawable.gift_icon);
                picture.setVisibility(View.VISIBLE);

                view.findViewById(R.id.order_element_rl).setVisibility(View.VISIBLE );
            } else {
                picture.setVisibility(View.GONE);
                view.findViewById(R.id.order_element_gift).setVisibility(View.VISIBLE);
                quantityTextView.setVisibility(View.GONE);
                priceTextView.setVisibility(View.GONE);
            }
        }

        // Quantity controls are wired only for order items and gifts; order-gift rows never get
        // them.
        if (position < orderItems.size() + gifts.size()) {

            final View tapper = view.findViewById(R.id.order_element_price_list);
            final Button minus = (Button) view.findViewById(R.id.button_minus);
            final Button plus = (Button) view.findViewById(R.id.button_plus);

            // Created without a Looper, so it posts to the looper of the thread building the row,
            // which is the thread that runs the click listeners.
            final Handler h =new Handler();
            final Runnable hide = new Runnable() {
                @Override
                public void run() {
                    // Hides the controls only when BASE_URL does not contain "neft". It restores
                    // the picture container if the item has a picture, then calls
                    // updateOrder(true, true); any exception from that call is only printed.
                    if (!"naruto".contains("neft")&& !Finals.BASE_URL.contains("neft")) {
                        minus.setVisibility(View.GONE);
                        plus.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(item.getPic())) {
                            view.findViewById(R.id.order_element_rl).setVisibility(View.VISIBLE);
                        }

                        try {
                            callback.updateOrder(true, true);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            };

            // If the controls are showing, a tap cancels the pending hide and hides them at once.
            // Otherwise it shows them, hides the picture container and schedules the hide for 3000
            // ms later.
            tapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (minus.getVisibility() == View.VISIBLE) {
                        h.removeCallbacks(hide);
                        h.post(hide);

                    } else {
                        h.postDelayed(hide, 3000);

                        view.findViewById(R.id.order_element_rl).setVisibility(View.GONE);
                        minus.setVisibility(View.VISIBLE);
                        plus.setVisibility(View.VISIBLE);

                    }
                }
            });

            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every minus or plus tap restarts the three-second timer, so the controls
                    // stay up while the user keeps tapping.
                    h.removeCallbacks(hide);
                    h.postDelayed(hide, 3000);

                    // At quantity 1 the item is removed instead of decremented: order items report
                    // updateOrder(false, true), and gifts report updateOrder(true, true).
                    if (item.getQuantity() == 1) {
                        // position is the one captured when the row was built, so it decides which
                        // list the item came from.
                        if (position < orderItems.size()) {
                            orderItems.remove(item);
                            callback.updateOrder(false, true);
                        } else {

                            gifts.remove(item);
                            callback.updateOrder(true, true);
                        }

                        // Both notifications make the list rebuild its rows, because every later
                        // position shifts down by one after the removal.
                        notifyDataSetInvalidated();
                        notifyDataSetChanged();
                    } else {
                        // Otherwise the quantity drops by one and the label is updated in place.
                        // The callback's first argument is again true for gifts, and the second is
                        // false because nothing was removed.
                        item.setQuantity(item.getQuantity() - 1);
                        quantityTextView.setText(String.format("x%s", Integer.toString(item.getQuantity())));
                        if (position < orderItems.size()) {
                            callback.updateOrder(false, false);
                        } else {
                            callback.updateOrder(true, false);
                        }
                    }
                }
            });

            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    h.removeCallbacks(hide);
                    h.postDelayed(hide, 3000);

                    // Adds one and updates the label in place, reporting updateOrder with false as
                    // the second argument; the list is not notified.
                    item.setQuantity(item.getQuantity() + 1);
                    quantityTextView.setText(String.format("x%s", Integer.toString(item.getQuantity())));
                    if (position < orderItems.size()) {
                        callback.updateOrder(false, false);
                    } else {
                        callback.updateOrder(true, false);
                    }
                }
            });

            // When BASE_URL contains "neft", the controls are shown from the start and the hide
            // runnable does nothing, so they stay visible.
            if ("naruto".contains("neft")|| Finals.BASE_URL.contains("neft")) {
                minus.setVisibility(View.VISIBLE);
                plus.setVisibility(View.VISIBLE);
            }
        }

        // Colours are applied last, after every text on the row has been set.
        BaseAppCompatActivity.coloringText(mContext, titleTextView);
        BaseAppCompatActivity.coloringTextToBase(mContext, quantityTextView);
        BaseAppCompatActivity.coloringTextToBase(mContext, priceTextView);
        BaseAppCompatActivity.coloringTextToBase(mContext, modifiersTextView);

        return view;
    }
}
