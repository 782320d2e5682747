/*
 * Binds a flat menu of Product rows, each with a title and a price button, using one view type. A
 * product with nonzero points shows the points, and any other product shows its money price with
 * modifiers for the current shop. A tap on the price reports analytics and hands the product to
 * callbackBucket; a tap on the row goes to onItemClickListener; a long press shakes the price.
 * Both listeners come from the constructor and are called without null checks, so the caller must
 * pass both.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

public class SingletoneMenuRecyclerViewAdapter extends RecyclerView.Adapter<SingletoneMenuRecyclerViewAdapter.ViewHolder> {

    private List<Product> products;
    private Context context;
    private static final int PRODUCT_TYPE_ID = 0;

    /**
     * Always 0, so onCreateViewHolder builds the same ViewHolder for every row whatever viewType
     * it gets.
     */
    public int getItemViewType(int position) {
        return PRODUCT_TYPE_ID;
    }


    /**
     * Holds a root view and title; onCreateViewHolder in this adapter builds only ViewHolder,
     * never this class.
     */
    public static class ViewHolderCategory extends RecyclerView.ViewHolder {
        public TextView title;
        public View rootView;

        public ViewHolderCategory(View view) {
            super(view);

            rootView = view.findViewById(R.id.rootview);
            title = (TextView) view.findViewById(R.id.product_title);

        }
    }

    /**
     * The price is a Button so it can take its own click and long-press listeners apart from the
     * row's root view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public Button price;
        public View rootView;


        public ViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.rootview);
            title = (TextView) view.findViewById(R.id.product_title);
            price = (Button) view.findViewById(R.id.price_button);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View viewProduct = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_singletone_menu, parent, false);

        return new ViewHolder(viewProduct);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ViewHolder productViewHolder = holder;
        final Product product = getProduct(position);
        productViewHolder.title.setText(product.getTitle());


        // Prices differ by venue, so the current shop id is read on each bind.
        String venueId = UserData.getShopId(context);

        double sum = product.getPriceWithModifiers(venueId);
        // Nonzero points replace the money price with the plain point count.
        if (product.getPoints() == 0) {
            // A whole sum is passed as an int, so 3.0 becomes 3, while 2.5 stays a double; both go
            // into the same R.string.pounds format.
            if (sum - ((int) sum) == 0)
                productViewHolder.price.setText(String.format(context.getString(R.string.pounds), (int) sum));
            else
                productViewHolder.price.setText(String.format(context.getString(R.string.pounds), sum));
        } else {
            productViewHolder.price.setText(String.valueOf(product.getPoints()));
        }

        productViewHolder.price.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The analytics label joins the price text shown and the row position.
                AnalyticsTracker.sendEvent(context, R.string.menuScreen,"price_shaked",productViewHolder.price.getText()+", "+position);
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                productViewHolder.price.startAnimation(shake);
                // Returning false leaves the long press unconsumed, so Android still delivers a
                // click when the finger lifts, and that runs the add-product listener below.
                return false;
            }
        });

        productViewHolder.price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.sendEvent(context,R.string.menuScreen, "price_backlight", productViewHolder.price.getText()+", "+position);
                AnalyticsTracker.sendEvent(context,R.string.menuScreen, "product_added", product.getId()+", "+position);
                // The row's root view goes along with the product and position, so the callback
                // can work with the row itself.
                callbackBucket.onClick(product, productViewHolder.rootView, position);

            }
        });




        productViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.logError("wow click", "product");

                // Only the Product overload of the listener is called here; the category-list
                // overload is never called by this adapter.
                onItemClickListener.onItemClick(product, position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Indexes straight into the list, so an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public Product getProduct(int position) {
        return products.get(position);
    }

    public interface OnItemClickListener {
        void onItemClick(Product product, int position);

        void onItemClick(List<Category> currentCategories, int position);
    }

    private OnItemClickListener onItemClickListener;
    private OnItemButtonCLickListener callbackBucket;

    public interface OnItemButtonCLickListener {
        void onClick(Product product, View v, int position);
    }

    public SingletoneMenuRecyclerViewAdapter(List<Product> products, OnItemClickListener onItemClickListener, OnItemButtonCLickListener onItemButtonCLickListener, Context context) {
        this.products = products;
        this.context = context;
        this.callbackBucket = onItemButtonCLickListener;
        this.onItemClickListener = onItemClickListener;
    }
}
