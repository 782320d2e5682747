/*
 * Lists the client's past orders and keeps them in step with the server. onCreateView binds a
 * HistoryOrdersAdapter to the orders list, which the adapter shares and never replaces. Each
 * onResume refills that list from the local database, redraws it, and sends a server request
 * tagged with this fragment. The server answer goes to OrdersHistoryDataBase.UpdateDatabase
 * together with the list, and the screen is redrawn. onPause cancels any request still pending, so
 * answers are only applied while the fragment is resumed.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.HistoryOrderActivity;
import com.jalrafen.coffee_automatization.adapter.HistoryOrdersAdapter;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.OrdersHistoryNewRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The order history section: the stored orders, newest first, merged with the client's history
 * on the server on every resume. A tap opens the order in HistoryOrderActivity.
 */
public class OrdersHistoryFragment extends Fragment {

    /**
     * This is final because the adapter holds this exact instance, so refreshes change it in place
     * with clear and addAll. A new list assigned here would leave the adapter drawing the old one.
     */
    private final List<OrderHistory> orders = new ArrayList<>();
    private HistoryOrdersAdapter adapter;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_orders_history, container, false);
        emptyView = rootView.findViewById(R.id.history_empty);
        ListView listView = (ListView) rootView.findViewById(R.id.history_list);
        // The venues are read once, when the view is created, and are not refreshed on resume.
        adapter = new HistoryOrdersAdapter(getActivity(), orders, LoadedData.getVenues(getActivity()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes orders directly; this holds because the list has no
                // header rows.
                openOrder(orders.get(position));
            }
        });
        AnalyticsTracker.sendScreen(getActivity(), R.string.orderHistoryScreen);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status pushes and the order screen write to the database while this list is hidden.
        orders.clear();
        orders.addAll(OrdersHistoryDataBase.readHistoryFromDataBase(getActivity()));
        showOrders();
        OrdersHistoryNewRequest request = new OrdersHistoryNewRequest(getActivity(), new Response.Listener<List<OrderHistory>>() {
            @Override
            public void onResponse(List<OrderHistory> response) {
                // This guards against an answer delivered after the fragment has left its
                // activity, when getActivity would be null.
                if (isAdded()) {
                    // showOrders redraws from orders, so what appears depends on what
                    // UpdateDatabase leaves in that list.
                    OrdersHistoryDataBase.UpdateDatabase(orders, response, getActivity());
                    showOrders();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The stored orders stay on screen.
                error.printStackTrace();
            }
        });
        // Every resume queues a new request. The tag lets onPause drop it, so repeated pause and
        // resume cycles do not pile up stale answers.
        request.setTag(this);
        VolleyRequestQueue.getInstance(getActivity()).add(request);
    }

    @Override
    public void onPause() {
        VolleyRequestQueue.getInstance(getActivity()).cancelAll(this);
        super.onPause();
    }

    private void showOrders() {
        // The empty view is toggled on every redraw, so it disappears once the server adds the
        // first order.
        emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void openOrder(OrderHistory order) {
        Intent intent = new Intent(getActivity(), HistoryOrderActivity.class);
        try {
            // The order travels as JSON. If serialization fails, nothing is opened.
            intent.putExtra("order", LoganSquare.serialize(order));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        intent.putExtra("notification", false);
        intent.putExtra("new_order", false);
        intent.putExtra("show_share", false);
        startActivity(intent);
        // The transition must come right after startActivity to apply to this launch.
        getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
    }
}
