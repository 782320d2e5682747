/*
 * Shows either products or categories in product_row rows; a non-empty category list switches
 * every row to category mode and sets the row count. Product rows first copy saved modifier
 * choices from ModifiersChoiceDataBase onto the product, then show the picture through Picasso,
 * price or points, weight or volume, and an unavailable marker from the stop list. When the
 * plus_minus_in_menu resource is on, they also show a quantity stepper read from the current order
 * in StaticData. The price, plus and minus buttons report to the bucket callback. Row taps go to
 * onItemClickListener, which only logs until setOnItemClickListener replaces it. Category rows
 * show only a picture and a title.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Finals;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.ModifiersChoiceDataBase;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Info;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.util.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MenuRecyclerViewAdapter extends RecyclerView.Adapter<MenuRecyclerViewAdapter.ViewHolder> {

    //View types
    private static final int PRODUCT_TYPE_ID = 0;
    /**
     * View type ids returned by getItemViewType; both map to the same layout.
     */
    private static final int CATEGORY_TYPE_ID = 1;


    private Context context;
    private List<Product> products;
    private List<Category> categories;
    private OnItemClickListener onItemClickListener;
    private OnItemButtonCLickListener callbackBucket;
    /**
     * Ids of products that cannot be ordered. It starts empty and is replaced only through
     * setStopList.
     */
    private ArrayList<String> stopList;


    public MenuRecyclerViewAdapter(List<Product> products, OnItemButtonCLickListener productAddedToBucketCallback, Context context) {
        // An empty category list keeps the adapter in product mode for every row.
        this(products, new ArrayList<Category>(), productAddedToBucketCallback, context);
    }

    public MenuRecyclerViewAdapter(List<Product> products, List<Category> categories, OnItemButtonCLickListener productAddedToBucketCallback, Context context) {
        this.products = products;
        this.categories = categories;
        this.context = context;
        this.callbackBucket = productAddedToBucketCallback;

        stopList = new ArrayList<>();

        // Placeholder listener that only logs, so a row tap before setOnItemClickListener has no
        // visible effect.
        onItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(Product product, int position) {
                Helper.logError("wow click", "product empty");
            }

            @Override
            public void onItemClick(List<Category> categoryList, int position) {
                Helper.logError("wow click", "category empty");
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // The type follows whether any categories exist, not the position, so all rows share one
        // type.
        return categories.size() == 0 ? PRODUCT_TYPE_ID : CATEGORY_TYPE_ID;
    }

    @Override
    public MenuRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Products and categories share one layout; category binding hides the views it does not
        // use.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Read on every bind and used for the venue-dependent price below.
        final String venueId = UserData.getShopId(context);

        // Hidden first so a recycled row does not flash the previous picture while this bind
        // decides what to show.
        holder.icon.setVisibility(View.INVISIBLE);

        switch (getItemViewType(position)) {
            case PRODUCT_TYPE_ID: {

                //product data
                final Product product = products.get(position);


                // The guard compares fixed literals. The database lookup runs on every bind, and a
                // saved product's choices are copied onto this product object before its price is
                // read below.
                if (!"naruto".contains("academia")) {
                    //check modifiers change if needed
                    Product cachedProduct = ModifiersChoiceDataBase.readProduct(product.getId(), context);
                    if (cachedProduct != null) {
                        checkModifiersAndChangeIfNeeded(cachedProduct, product);
                    }
                }


                // A pic_resize of 0 crops the picture to fill the icon; any other value fits the
                // whole picture inside it.
                if (product.getPic_resize() == 0) {
                    holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                Helper.logError("pic_back", "pic: " + product.getPic_background());

                try {
                    // A missing or malformed code makes parseColor throw. The exception is
                    // swallowed and the background is cleared, not left as the previous bind set it.
                    holder.icon.setBackgroundColor(Color.parseColor("#" + product.getPic_background()));
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.icon.setBackgroundColor(Color.TRANSPARENT);
                }


                // An empty or null picture URL hides the icon with GONE, so the row collapses the
                // space it would take.
                if (!TextUtils.isEmpty(product.getPic()) && !"naruto".contains("shato")) {

                    //Load Image
                    if ("naruto".contains("cruassan")) {
                        if (context.getResources().getBoolean(R.bool.center_crop))
                            holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        else
                            holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);


                        if (context.getResources().getBoolean(R.bool.center_crop))
                            Picasso
                                    .with(holder.icon.getContext())
                                    .load(product.getPic())
                                    .fit()
                                    .centerCrop()
                                    .into(holder.icon);
                        else
                            Picasso
                                    .with(holder.icon.getContext())
                                    .load(product.getPic())
                                    .fit()
                                    .centerInside()
                                    .into(holder.icon);
                    } else {
                        // fit() resizes the image to the icon's measured size. The center_crop
                        // boolean resource then picks cropping or fitting inside.
                        if (context.getResources().getBoolean(R.bool.center_crop))
                            Picasso
                                    .with(holder.icon.getContext())
                                    .load(product.getPic())
                                    .fit()
                                    .centerCrop()
                                    .into(holder.icon);
                        else
                            Picasso
                                    .with(holder.icon.getContext())
                                    .load(product.getPic())
                                    .fit()
                                    .centerInside()
                                    .into(holder.icon);
                    }
                    // Visibility is set here only after the load has been queued, matching the
                    // INVISIBLE reset at the start of the bind.
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }


                //Title
                holder.title.setText(product.getTitle());

                //Description
                if (!product.getDescription().isEmpty()) {
                    holder.description.setText(product.getDescription());
                    holder.description.setVisibility(View.VISIBLE);
                } else {
                    holder.description.setVisibility(View.GONE);
                }

                //Price
                final double priceWithModifiers = product.getPriceWithModifiers(venueId);

                // A product priced in points shows its point count, for example "150". With 0
                // points it shows the money price including modifiers, formatted by Helper.
                if (product.getPoints() == 0)
                    holder.order.setText(Helper.getFormattedPrice(priceWithModifiers, context));
                else
                    holder.order.setText(String.valueOf(product.getPoints()));


                //Weight or volume
                final int weightInt = (int) product.getWeight();
                final int volumeInt = (int) product.getVolume();

                if (weightInt != 0) {
                    holder.weight.setText(String.format(context.getString(R.string.weight_gr), String.valueOf(weightInt)));
                    holder.weight.setVisibility(View.VISIBLE);
                } else if (volumeInt != 0) {
                    holder.weight.setText(String.format(context.getString(R.string.volume_ml), String.valueOf(volumeInt)));
                    holder.weight.setVisibility(View.VISIBLE);
                } else {
                    holder.weight.setVisibility(View.GONE);
                }

                // Returning false leaves the long press unconsumed, so releasing it can still fire
                // the click listener below and add the product.
                holder.order.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        AnalyticsTracker.sendEvent(context, R.string.menuScreen, "price_shaked", holder.order.getText() + ", " + position);

                        Animation animShake = AnimationUtils.loadAnimation(context, R.anim.shake);
                        holder.order.startAnimation(animShake);

                        return false;
                    }
                });


                // The price button and the plus button do the same work: they log two analytics
                // events, then pass the product, its row view and the position captured at bind
                // time to the bucket callback.
                holder.order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsTracker.sendEvent(context, R.string.menuScreen, "price_backlight", holder.order.getText() + ", " + position);
                        AnalyticsTracker.sendEvent(context, R.string.menuScreen, "product_added", product.getId() + ", " + position);

                        callbackBucket.onClick(product, holder.rootView, position);
                    }
                });

                holder.plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AnalyticsTracker.sendEvent(context, R.string.menuScreen, "price_backlight", holder.order.getText() + ", " + position);
                        AnalyticsTracker.sendEvent(context, R.string.menuScreen, "product_added", product.getId() + ", " + position);


                        callbackBucket.onClick(product, holder.rootView, position);
                    }
                });

                // Minus sends no analytics; it only reports the removal to the bucket callback.
                holder.minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbackBucket.onMinusClick(product, holder.rootView, position);
                    }
                });

                // A stopped product hides the whole price area and shows the unavailable label.
                // Both branches set both views so a recycled row is reset.
                if (stopList != null && stopList.contains(product.getId())) {
                    holder.notAvailable.setVisibility(View.VISIBLE);
                    holder.layoutPrice.setVisibility(View.GONE);
                } else {
                    holder.notAvailable.setVisibility(View.GONE);
                    holder.layoutPrice.setVisibility(View.VISIBLE);
                }


                Drawable bucket = context.getResources().getDrawable(R.drawable.ic_basket_fill_black_24dp);
                // SRC_IN keeps the icon's shape and paints it entirely in the main color.
                bucket.setColorFilter(context.getResources().getColor(R.color.main), PorterDuff.Mode.SRC_IN);
                holder.order.setCompoundDrawablesWithIntrinsicBounds(bucket, null, null, null);


                if ("naruto".contains("demo")) {
                    holder.order.setTextColor(Color.parseColor(CompanyData.getActionColor(context)));
                }


                // A row tap normally opens the product through onItemClickListener. When the neft
                // test or Finals.BASE_URL matches "neft", the tap adds the product straight to the
                // bucket instead.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helper.logError("wow click", "product");
                        if ("naruto".contains("neft") || Finals.BASE_URL.contains("neft"))
                            callbackBucket.onClick(product, holder.rootView, position);
                        else onItemClickListener.onItemClick(product, position);
                    }
                });

                // When the flag is off, the count, plus and minus views keep whatever visibility
                // the layout or an earlier bind gave them.
                if (context.getResources().getBoolean(R.bool.plus_minus_in_menu)) {

                    // Counts the units of this product already in the current order. With 2, the
                    // price button hides and "2" shows between minus and plus. With 0, only the
                    // price button shows.
                    int count = StaticData.getInstance().getOrder().getItemQuantity(product.getId());
                    holder.count.setText(String.valueOf(count));

                    if (count > 0) {
                        //btn
                        holder.order.setVisibility(View.GONE);
                        //quantity
                        holder.count.setVisibility(View.VISIBLE);
                        //btn plus
                        holder.plus.setVisibility(View.VISIBLE);
                        //btn minus
                        holder.minus.setVisibility(View.VISIBLE);

                    } else {
                        //quantity
                        holder.count.setVisibility(View.GONE);
                        //btn minus
                        holder.minus.setVisibility(View.GONE);
                        //btn plus
                        holder.plus.setVisibility(View.GONE);
                        //btn
                        holder.order.setVisibility(View.VISIBLE);
                    }
                }


                break;
            }

            case CATEGORY_TYPE_ID: {

                //category data
                final Category category = categories.get(position);
                final Info info = category.getInfo();

                //icon
                if (!TextUtils.isEmpty(category.getPic()) && !"naruto".contains("shato")) {

                    //ScaleType
                    if (category.getInfo().getPic_resize() == 0) {
                        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }

                    //BackgroundColor, cleared when the code is missing or malformed, as for products
                    try {
                        holder.icon.setBackgroundColor(Color.parseColor("#" + category.getInfo().getPic_background()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.icon.setBackgroundColor(Color.TRANSPARENT);
                    }


                    if ("naruto".contains("cruassan")) {
                        if (category.getInfo().getPic_resize() == 0)
                            holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        else
                            holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);


                        //PicUrl
                        if (context.getResources().getBoolean(R.bool.center_crop))
                            Picasso
                                    .with(holder.icon.getContext())
                                    .load(category.getPic())
                                    .fit()
                                    .centerCrop()
                                    .into(holder.icon);
                        else
                            Picasso
                                    .with(holder.icon.getContext())
                                    .load(category.getPic())
                                    .fit()
                                    .centerInside()
                                    .into(holder.icon);
                    } else {
                        //PicUrl
                        if (context.getResources().getBoolean(R.bool.center_crop))
                            Picasso
                                    .with(holder.icon.getContext())
                                    .load(category.getPic())
                                    .fit()
                                    .centerCrop()
                                    .into(holder.icon);
                        else
                            Picasso
                                    .with(holder.icon.getContext())
                                    .load(category.getPic())
                                    .fit()
                                    .centerInside()
                                    .into(holder.icon);
                    }
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }


                //Title
                holder.title.setText(info.getTitle());
                // Product-only views are hidden so the category row shows just icon and title.
                holder.description.setVisibility(View.GONE);
                holder.order.setVisibility(View.GONE);
                holder.weight.setVisibility(View.GONE);

                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helper.logError("wow click", "category");
                        // Passes the full list and the tapped index, leaving the listener to pick
                        // the category.
                        onItemClickListener.onItemClick(categories, position);
                    }
                });
            }
        }

        // Runs for both row types after the switch. The theme helpers color the texts, and the
        // basket icon set here replaces the one set in the product branch.
        BaseAppCompatActivity.coloringText(context, holder.title);
        BaseAppCompatActivity.coloringAdditionalText(context, holder.description);
        BaseAppCompatActivity.coloringAdditionalText(context, holder.weight);
        BaseAppCompatActivity.coloringButtonText(context, holder.order);

        Drawable img = context.getResources().getDrawable(R.drawable.ic_basket_fill_black_24dp);
        BaseAppCompatActivity.coloringFilterToDrawable(context, img);
        holder.order.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);


    }


    /**
     * Replaces the logging placeholder. Taps made before this call reach only the placeholder.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Categories take precedence: as soon as any exist, the product list is ignored.
        return categories.size() != 0 ? categories.size() : products.size();
    }


    /**
     * Holds the row's views, looked up once at inflation. Every row type uses the same set.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        ImageView icon;
        TextView title;
        TextView description;
        TextView weight;
        TextView count;
        Button order;
        Button plus;
        Button minus;


        TextView notAvailable;
        View layoutPrice;


        public ViewHolder(View view) {
            super(view);
            rootView = view;
            icon = (ImageView) view.findViewById(R.id.product_icon);
            title = (TextView) view.findViewById(R.id.product_title);
            description = (TextView) view.findViewById(R.id.product_description);
            weight = (TextView) view.findViewById(R.id.product_weight);
            count = (TextView) view.findViewById(R.id.product_quantity);
            order = (Button) view.findViewById(R.id.price_button);
            plus = (Button) view.findViewById(R.id.product_plus);
            minus = (Button) view.findViewById(R.id.product_minus);

            notAvailable = (TextView) view.findViewById(R.id.not_available_textview);
            layoutPrice = view.findViewById(R.id.layout_price);
        }
    }


    /**
     * Bucket callback: onClick receives adds from the price or plus button, onMinusClick receives
     * removals from minus.
     */
    public interface OnItemButtonCLickListener {
        void onClick(Product product, View root, int position);

        void onMinusClick(Product product, View root, int position);
    }

    /**
     * Row tap callback with two overloads; the category overload receives the whole category list
     * plus the index.
     */
    public interface OnItemClickListener {
        void onItemClick(Product product, int position);

        void onItemClick(List<Category> categoryList, int position);
    }


    // Restores modifier choices saved in the database onto the current product
    private void checkModifiersAndChangeIfNeeded(Product cachedProduct, Product product) {

        List<GroupModifier> cachedGroups = cachedProduct.getGroupModifiers();
        List<SingleModifier> cachedModifiers = cachedProduct.getSingleModifiers();
        List<GroupModifier> productGroups = product.getGroupModifiers();
        List<SingleModifier> productModifiers = product.getSingleModifiers();

        // For each group of the current product, this finds the cached group with the same
        // modifier id. It rebuilds the selection from that cached group, dropping indexes that are
        // no longer below the current choice count. For example, cached selections [0, 3] against
        // 3 choices keep only 0.
        if (productGroups != null && cachedGroups != null) {
            for (int i = 0; i < productGroups.size(); i++) {
                boolean find = false;
                for (int j = 0; j < cachedGroups.size(); j++) {
                    if (cachedGroups.get(j).getModifierId().equals(productGroups.get(i).getModifierId())) {
                        // A null list means the cached group stores a single choice, read through
                        // getSelectedChoice instead.
                        if (cachedGroups.get(j).getSelectedChoices() == null) {
                            productGroups.get(i).setSelectedChoices(new ArrayList<Integer>());
                            if (cachedGroups.get(j).getSelectedChoice() < productGroups.get(i).getChoices().size())
                                productGroups.get(i).addChoice(cachedGroups.get(j).getSelectedChoice());

                        } else {
                            List<Integer> cachedSelectedChoices = cachedGroups.get(j).getSelectedChoices();
                            productGroups.get(i).setSelectedChoices(new ArrayList<Integer>());
                            for (int k = 0; k < cachedSelectedChoices.size(); k++) {
                                if (cachedSelectedChoices.get(k) < productGroups.get(i).getChoices().size())
                                    productGroups.get(i).addChoice(cachedSelectedChoices.get(k));
                            }

                        }
                        find = true;
                        break;
                    }
                }
                // A required group that has no cached match flags the product, signalling that a
                // choice must be made on its product page.
                if (!find && productGroups.get(i).isRequired()) {
                    product.setNeedToOpenProductPage(true);
                }
            }
        }


        // Copies each cached single-modifier count onto the matching modifier only when it does
        // not exceed the current max. For example, a cached 4 against a max of 3 keeps the
        // product's own count. Null entries are skipped, and the first id match ends the inner
        // search.
        if (productModifiers != null && cachedModifiers != null) {
            for (int i = 0; i < cachedModifiers.size(); i++) {
                for (int j = 0; j < productModifiers.size(); j++) {
                    if (cachedModifiers.get(i) != null && productModifiers.get(j) != null && cachedModifiers.get(i).getModifier_id().equals(productModifiers.get(j).getModifier_id())) {
                        if (cachedModifiers.get(i).getCount() <= productModifiers.get(j).getMax())
                            productModifiers.get(j).setCount(cachedModifiers.get(i).getCount());
                        break;
                    }
                }
            }
        }


    }

    public void setStopList(ArrayList<String> stopList) {
        // A null argument is ignored, so the field stays non-null. The list is held by reference,
        // so later changes to it show on the next bind.
        if (stopList != null)
            this.stopList = stopList;
    }
}
