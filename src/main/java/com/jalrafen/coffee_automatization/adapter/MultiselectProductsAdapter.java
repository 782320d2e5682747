/*
 * Shows a list of products as tappable rows with an optional picture, a title and a check mark.
 * The mark appears only on the row whose index equals selectedItem, so at most one row is marked.
 * Taps only report the product and position to the listener. The caller chooses the selection
 * through setSelectedItem and must refresh the adapter for the marks to move.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.util.Helper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MultiselectProductsAdapter extends RecyclerView.Adapter<MultiselectProductsAdapter.ViewHolder> {

    private List<Product> products;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    /**
     * Index into products of the marked row; -1, set in the constructor, means nothing is
     * selected.
     */
    private int selectedItem;

    public MultiselectProductsAdapter(List<Product> products, OnItemClickListener onItemClickListener, Context context) {
        this.products = products;
        this.mContext = context;
        this.onItemClickListener = onItemClickListener;
        selectedItem = -1;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.selectable_gift_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Product product = products.get(position);
        holder.title.setText(product.getTitle());
        Helper.logError("tag", "pic: " + product.getPic());
        // No picture hides the icon with GONE, which closes up its space. The else branch sets
        // VISIBLE again because a reused holder may have been hidden for an earlier product.
        if (TextUtils.isEmpty(product.getPic()))
            holder.icon.setVisibility(View.GONE);
        else {
            Picasso.with(holder.icon.getContext()).load(product.getPic()).fit().centerCrop()
                    .into(holder.icon);

            holder.icon.setVisibility(View.VISIBLE);
        }

        // The mark's visibility is set in both branches, so a reused holder never keeps another
        // row's mark.
        if (position == selectedItem)
            holder.selected.setVisibility(View.VISIBLE);
        else
            holder.selected.setVisibility(View.GONE);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the product and the position captured when the row was bound.
                onItemClickListener.onItemClick(product, position);
            }
        });

        BaseAppCompatActivity.coloringText(mContext, holder.title);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public int getSelectedItemIndex() {
        return selectedItem;
    }

    /**
     * Only stores the index; rows update their marks on their next bind.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public Product getSelectedProduct() {
        // Returns null when nothing is selected. Any other index must lie within products, or the
        // list lookup throws.
        return selectedItem != -1 ? products.get(selectedItem) : null;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView icon;
        TextView title;
        ImageView selected;

        public ViewHolder(View v) {
            super(v);
            rootView = v;
            icon = (ImageView) v.findViewById(R.id.product_icon);
            title = (TextView) v.findViewById(R.id.product_title);
            selected = (ImageView) v.findViewById(R.id.selected);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Product product, int position);
    }
}
