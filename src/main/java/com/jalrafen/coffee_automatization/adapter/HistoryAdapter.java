/*
 * Fills the order-history item list with one row per OrderHistoryItem, keeping each row's
 * ViewHolder in the row's tag so recycled rows skip the view lookups. Each row shows title,
 * quantity, either a money price or points, an optional picture loaded through Picasso, and a line
 * of modifiers. Modifiers are resolved against the menu fetched once in the constructor from
 * LoadedData, then turned into text by the history item's own toString helpers.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.model.OrderHistoryItem;
import com.jalrafen.coffee_automatization.model.OrderHistoryModifier;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.util.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends ArrayAdapter<OrderHistoryItem> {

    private Context mContext;
    private Menu menu;

    /**
     * The menu fetched here is reused by every getView call to resolve the recorded modifiers by
     * item id.
     */
    public HistoryAdapter(Context context, List<OrderHistoryItem> object) {
        super(context, R.layout.order_history_item, object);
        mContext = context;
        menu = LoadedData.getMenu(mContext);
    }

    /**
     * Row ids are simply the positions in the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated and its views looked up only when no recycled view is given; otherwise
        // the holder stored in the tag is reused.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_history_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.order_history_item_title);
            viewHolder.quantity = (TextView) convertView.findViewById(R.id.order_history_item_quantity);
            viewHolder.modifiers = (TextView) convertView.findViewById(R.id.order_history_item_modifiers);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.order_history_item_pic);
            viewHolder.price = (TextView) convertView.findViewById(R.id.order_history_item_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OrderHistoryItem historyItem = getItem(position);

        viewHolder.title.setText(historyItem.getTitle());
        // The quantity is shown with an x prefix, so 3 becomes "x3".
        viewHolder.quantity.setText(String.format("x%s", Integer.toString(historyItem.getQuantity())));

        // A money price wins over points. Price 2.5 shows the formatted price, while price 0 with
        // 150 points shows 150 followed by the points string. With neither, the field is hidden.
        if (historyItem.getPrice() > 0) {
            viewHolder.price.setText(Helper.getFormattedPrice(historyItem.getPrice(), mContext));
            viewHolder.price.setVisibility(View.VISIBLE);

        } else if (historyItem.getPoints() > 0) {
            viewHolder.price.setText(String.format(Locale.US, "%d %s", historyItem.getPoints(), mContext.getString(R.string.points)));
            viewHolder.price.setVisibility(View.VISIBLE);

        } else {
            viewHolder.price.setVisibility(View.GONE);
        }

        Resources resources = mContext.getResources();
        // The scale type follows the center_crop boolean resource.
        if (resources.getBoolean(R.bool.center_crop)) {
            viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            viewHolder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // Only a non-empty picture url shows the image; otherwise it is hidden so a recycled row
        // does not stay visible with an old picture.
        if (historyItem.getPic() != null && !TextUtils.isEmpty(historyItem.getPic())) {
            Helper.logError("item pic: "+historyItem.getPic());
            viewHolder.image.setVisibility(View.VISIBLE);
            Picasso.with(viewHolder.image.getContext()).load(historyItem.getPic()).fit().centerCrop().into(viewHolder.image);
        } else {
            viewHolder.image.setVisibility(View.GONE);
        }

        String modifiers = "";
        List<OrderHistoryModifier> groupModifiers = historyItem.getGroupModifiers();
        List<OrderHistoryModifier> singleModifiers = historyItem.getSingleModifiers();

        // Each recorded modifier is looked up in the menu by the item id, and modifiers that
        // resolve to null are dropped rather than shown.
        List<GroupModifier> gotGroupModifiers = new ArrayList<>();
        if (groupModifiers != null) {
            for (int i = 0; i < groupModifiers.size(); i++) {
                GroupModifier model = groupModifiers.get(i).getGroupModifier(mContext, historyItem.getId(), menu.getMenu());
                if (model != null) {
                    gotGroupModifiers.add(model);
                }
            }
        }

        List<SingleModifier> gotSingleModifiers = new ArrayList<>();
        if (singleModifiers != null) {
            for (int i = 0; i < singleModifiers.size(); i++) {
                SingleModifier model = singleModifiers.get(i).getSingleModifier(mContext, historyItem.getId(), menu.getMenu());
                if (model != null) {
                    gotSingleModifiers.add(model);
                }
            }
        }

        // The single-modifier text comes first, and the group text follows after a comma only when
        // both are non-empty: "A" and "B" give "A, B", while "" and "B" give "B".
        String gotSingleModifierString = historyItem.singleModifiersToString(gotSingleModifiers);
        String gotGroupModifierString = historyItem.groupModifiersToString(gotGroupModifiers);

        if (!gotSingleModifierString.equals("")) {
            modifiers += gotSingleModifierString;
        }
        if (!gotGroupModifierString.equals("")) {
            if (!modifiers.equals("")) {
                modifiers += ", ";
            }
            modifiers += gotGroupModifierString;
        }

        // An empty result hides the modifiers line instead of leaving a blank line.
        if (!modifiers.equals("")) {
            viewHolder.modifiers.setText(modifiers);
            viewHolder.modifiers.setVisibility(View.VISIBLE);
        } else {
            viewHolder.modifiers.setVisibility(View.GONE);
        }

        BaseAppCompatActivity.coloringText(mContext, viewHolder.title);
        BaseAppCompatActivity.coloringTextToBase(mContext, viewHolder.price);
        BaseAppCompatActivity.coloringTextToBase(mContext, viewHolder.quantity);
        BaseAppCompatActivity.coloringTextToBase(mContext, viewHolder.modifiers);

        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView price;
        ImageView image;
        TextView modifiers;
        TextView quantity;
    }
}
