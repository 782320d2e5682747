package com.jalrafen.coffee_automatization.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.HistoryAdapter;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.fragment.dialog.ShareDialogFragment;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.OrdersHistoryNewRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One order's details: status, time, venue or delivery address, its lines with modifiers, the
 * delivery price and the total. The status is re-read from OrdersHistoryDataBase on every resume
 * (status pushes write it there) and refreshed from the server's order history, which is merged
 * into the database. A past order can be repeated into the basket; a new order whose reply asked
 * for it offers the share dialog.
 *
 * Extras: "order" (LoganSquare JSON of OrderHistory, required), "new_order" (just placed),
 * "show_share" (offer sharing), "notification" (opened from a status notification).
 */
public class HistoryOrderActivity extends BaseAppCompatActivity {

    private OrderHistory order;
    private boolean openedFromNotification;
    private TextView statusTextView;
    private TextView timeTextView;
    private VolleyRequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            order = LoganSquare.parse(getIntent().getStringExtra("order"), OrderHistory.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (order == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_history_order);
        AnalyticsTracker.sendScreen(this, R.string.orderHistoryScreen);
        queue = VolleyRequestQueue.getInstance(this);
        openedFromNotification = getIntent().getBooleanExtra("notification", false);
        boolean newOrder = getIntent().getBooleanExtra("new_order", false);
        boolean showShare = getIntent().getBooleanExtra("show_share", false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.history_order_title,
                    TextUtils.isEmpty(order.getNumber()) ? order.getOrderID() : order.getNumber()));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        statusTextView = (TextView) findViewById(R.id.statusTextView);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        TextView placeTextView = (TextView) findViewById(R.id.placeTextView);
        TextView deliveryTextView = (TextView) findViewById(R.id.deliveryTextView);
        TextView totalTextView = (TextView) findViewById(R.id.totalTextView);
        ListView listView = (ListView) findViewById(R.id.listView);
        Button repeatButton = (Button) findViewById(R.id.repeatButton);
        Button shareButton = (Button) findViewById(R.id.shareButton);

        listView.setAdapter(new HistoryAdapter(this, order.getItems()));
        // The list sits in a scroll view, so it is given the full height of its rows.
        Helper.setListViewHeightBasedOnChildren(listView, true);

        String place = getPlace();
        if (TextUtils.isEmpty(place)) {
            placeTextView.setVisibility(View.GONE);
        } else {
            placeTextView.setText(place);
        }
        if (order.getDeliveryPrice() > 0) {
            deliveryTextView.setText(getString(R.string.history_delivery_sum,
                    Helper.getFormattedPrice(order.getDeliveryPrice(), this)));
        } else {
            deliveryTextView.setVisibility(View.GONE);
        }
        // The total includes delivery, as in the history list.
        totalTextView.setText(getString(R.string.order_total) + " "
                + Helper.getFormattedPrice(order.getTotal() + order.getDeliveryPrice(), this));
        showStatus();

        BaseAppCompatActivity.coloringAdditionalText(this, statusTextView);
        BaseAppCompatActivity.coloringAdditionalText(this, timeTextView);
        BaseAppCompatActivity.coloringAdditionalText(this, placeTextView);
        BaseAppCompatActivity.coloringTextToBase(this, deliveryTextView);
        BaseAppCompatActivity.coloringText(this, totalTextView);
        BaseAppCompatActivity.coloringButtonText(this, repeatButton);
        BaseAppCompatActivity.coloringButtonText(this, shareButton);

        // A just placed order is already the basket's content; repeating is for past orders.
        if (newOrder) {
            repeatButton.setVisibility(View.GONE);
        } else {
            repeatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    repeatOrder();
                }
            });
        }

        if (showShare) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareDialog();
                }
            });
            // Offered right away once, when the order has just been placed.
            if (newOrder && savedInstanceState == null) {
                showShareDialog();
            }
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (order == null) {
            return;
        }
        // Status pushes update the stored row while this screen is in the background.
        OrderHistory stored = findOrder(OrdersHistoryDataBase.readHistoryFromDataBase(this));
        if (stored != null) {
            order.setStatus(stored.getStatus());
            order.setDeliveryTime(stored.getDeliveryTime());
            showStatus();
        }
        refreshStatus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (queue != null) {
            queue.cancelAll(this);
        }
    }

    /**
     * Fetches the client's order history, merges it into the database (new orders are added,
     * changed statuses and times written) and shows this order's fresh state.
     */
    private void refreshStatus() {
        OrdersHistoryNewRequest request = new OrdersHistoryNewRequest(this, new Response.Listener<List<OrderHistory>>() {
            @Override
            public void onResponse(List<OrderHistory> response) {
                List<OrderHistory> stored = OrdersHistoryDataBase.readHistoryFromDataBase(HistoryOrderActivity.this);
                OrdersHistoryDataBase.UpdateDatabase(stored, response, HistoryOrderActivity.this);
                OrderHistory updated = findOrder(stored);
                if (updated != null) {
                    order.setStatus(updated.getStatus());
                    order.setDeliveryTime(updated.getDeliveryTime());
                    showStatus();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The stored status stays on screen.
                error.printStackTrace();
            }
        });
        request.setTag(this);
        queue.add(request);
    }

    private OrderHistory findOrder(List<OrderHistory> orders) {
        if (orders != null && order.getOrderID() != null) {
            for (OrderHistory stored : orders) {
                if (order.getOrderID().equals(stored.getOrderID())) {
                    return stored;
                }
            }
        }
        return null;
    }

    private void showStatus() {
        statusTextView.setText(getStatusText(order.getStatus()));
        timeTextView.setText(getString(R.string.history_order_time, Helper.dateString(getDeliveryDate())));
    }

    /**
     * Status codes: 0 new, 1 ready, 2 cancelled by the client, 3 cancelled by the venue,
     * 5 confirmed. Other codes show nothing.
     */
    private String getStatusText(int status) {
        switch (status) {
            case 0:
                return getString(R.string.new_order);
            case 1:
                return getString(R.string.order_ready);
            case 2:
                return getString(R.string.order_canceled_client);
            case 3:
                return getString(R.string.order_canceled_barista);
            case 5:
                return getString(R.string.order_confirmed);
            default:
                return "";
        }
    }

    /**
     * The delivery time is seconds from the server and milliseconds once stored locally: read as
     * seconds first, and as milliseconds when that lands past the year 3000.
     */
    private Date getDeliveryDate() {
        Date date = new Date(order.getDeliveryTime() * 1000L);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (calendar.get(Calendar.YEAR) > 3000) {
            date = new Date(order.getDeliveryTime());
        }
        return date;
    }

    /**
     * The delivery address for delivery (type 2), otherwise the venue's title and address.
     */
    private String getPlace() {
        if (order.getDeliveryType() == 2) {
            return order.getAddress();
        }
        for (Venue venue : LoadedData.getVenues(this)) {
            if (venue.getId() != null && venue.getId().equals(order.getVenueID())) {
                return TextUtils.isEmpty(venue.getAddress())
                        ? venue.getTitle() : venue.getTitle() + ", " + venue.getAddress();
            }
        }
        return "";
    }

    /**
     * Replaces the basket with this order rebuilt at the current prices and opens it. CurrentOrder
     * shows the reason itself when the order cannot be rebuilt.
     */
    private void repeatOrder() {
        CurrentOrder repeated = CurrentOrder.repeat(this, order);
        if (repeated == null) {
            return;
        }
        AnalyticsTracker.sendEvent(this, R.string.orderHistoryScreen, "repeat_order", order.getOrderID() + "");
        StaticData.getInstance().setOrder(repeated);
        Intent intent = new Intent(this, OrderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(R.anim.left, R.anim.stay);
        finish();
    }

    private void showShareDialog() {
        ShareDialogFragment dialog = ShareDialogFragment.newInstance();
        Bundle args = new Bundle();
        // Only the key's presence matters: it marks sharing offered after an order.
        args.putBoolean("from_order", true);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), ShareDialogFragment.TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opened from a notification with nothing beneath, back leads into the app.
        if (openedFromNotification && isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.right);
    }
}
