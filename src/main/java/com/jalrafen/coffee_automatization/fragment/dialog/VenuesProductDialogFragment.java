/*
 * Lists in a dialog the venues that sell one product, with their prices, loaded from the network
 * each time the dialog is created. onCreateDialog binds a RecyclerView built in code to an adapter
 * over the venues field, then queues a VenuesProductsRequest tagged with the fragment. On success
 * the answer is appended and the list refreshed; on failure a toast is shown and the dialog
 * closes. onDestroy cancels every request with that tag.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.VenueProductAdapter;
import com.jalrafen.coffee_automatization.model.unified.VenueProduct;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.VenuesProductsRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * "Where to buy" of a product page in an app for several companies: the venues of the city that
 * sell the product, each with its price there (VenuesProductsRequest, VenueProductAdapter).
 */
public class VenuesProductDialogFragment extends DialogFragment {

    public static final String TAG = "venues-product-dialog-fragment-tag";
    private static final String PRODUCT_ID = "product_id";

    /**
     * Shared with the adapter: the response is added here, so notifyDataSetChanged is enough to
     * show it.
     */
    private final List<VenueProduct> venues = new ArrayList<>();
    private VenueProductAdapter adapter;

    public static VenuesProductDialogFragment newInstance(String productId) {
        VenuesProductDialogFragment fragment = new VenuesProductDialogFragment();
        Bundle args = new Bundle();
        args.putString(PRODUCT_ID, productId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new VenueProductAdapter(venues, getActivity());
        // The list only informs: a price elsewhere is not a way to order there.
        adapter.setOnItemPriceButtonClick(new VenueProductAdapter.OnItemPriceButtonClickListener() {
            @Override
            public void onItemPriceButtonClick(View view, int position) {
            }
        });
        // Created in code, with no layout file.
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);

        // The arguments must come from newInstance; without them getArguments() is null and this
        // line throws.
        VenuesProductsRequest request = new VenuesProductsRequest(getActivity(), getArguments().getString(PRODUCT_ID),
                new Response.Listener<List<VenueProduct>>() {
                    @Override
                    public void onResponse(List<VenueProduct> response) {
                        venues.addAll(response);
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The server answers 404 when no venue sells the product.
                if (getActivity() != null) {
                    // Any HTTP error answer, such as the 404, carries a networkResponse and shows
                    // product_not_available; a timeout or a missing connection has none and shows
                    // internetFailed.
                    Helper.toast(getActivity(), getString(error.networkResponse != null
                            ? R.string.product_not_available : R.string.internetFailed));
                    // The answer can arrive after the state is saved, and a plain dismiss would
                    // throw there.
                    dismissAllowingStateLoss();
                }
            }
        });
        request.setTag(this);
        VolleyRequestQueue.getInstance(getActivity()).add(request);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.venues_product)
                .setView(list)
                .setNegativeButton(R.string.close, null)
                .create();
    }

    @Override
    public void onDestroy() {
        // Cancelled before super, so a late answer does not toast or touch the list of a destroyed
        // fragment.
        VolleyRequestQueue.getInstance(getActivity()).cancelAll(this);
        super.onDestroy();
    }
}
