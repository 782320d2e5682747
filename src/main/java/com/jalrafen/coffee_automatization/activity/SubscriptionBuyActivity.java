/*
 * Lists the tariffs fetched by the nested TariffsRequest in a TariffsAdapter, where a tap only
 * moves the adapter's selected position. The buy button posts the selected tariff's id through the
 * nested BuyRequest. The button is disabled during loading and after a failed load, and is enabled
 * only when a load returns at least one tariff. Any answer is reduced by answerText and shown in a
 * dialog; this covers a success and an error that has a body. A success also queues
 * AbonementInfoRequest. Every request carries the activity as its tag, and onDestroy cancels them
 * by that tag.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.TariffsAdapter;
import com.jalrafen.coffee_automatization.model.Tariff;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.AbonementInfoRequest;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Buying a coffee subscription: the tariffs from /api/subscription/tariffs are listed, the chosen
 * one is posted to /api/subscription/buy, the server's answer is shown, and the subscription
 * state is refreshed with AbonementInfoRequest.
 */
public class SubscriptionBuyActivity extends BaseAppCompatActivity {

    /**
     * Shared with the adapter and refilled in place, so the adapter always shows this same list.
     */
    private final List<Tariff> tariffs = new ArrayList<>();
    private TariffsAdapter adapter;
    private VolleyRequestQueue queue;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView emptyTextView;
    private Button buyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_buy);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.subscription_title);
        }
        queue = VolleyRequestQueue.getInstance(this);

        listView = (ListView) findViewById(R.id.tariffs_list);
        progressBar = (ProgressBar) findViewById(R.id.tariffs_progress);
        emptyTextView = (TextView) findViewById(R.id.tariffs_empty);
        buyButton = (Button) findViewById(R.id.subscription_buy_button);
        coloringProgressBar(this, progressBar);
        coloringAdditionalText(this, emptyTextView);
        coloringButtonText(this, buyButton);

        adapter = new TariffsAdapter(this, tariffs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection lives in the adapter; the buy button reads it back from there.
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check backs up the disabled button; the selection index is reset to 0
                // on each successful load.
                if (!tariffs.isEmpty())
                    buy(tariffs.get(adapter.getSelectedPosition()));
            }
        });

        loadTariffs();
    }

    /**
     * Resets the screen to its loading state before the request, and is called from onCreate.
     */
    private void loadTariffs() {
        progressBar.setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.GONE);
        // Kept disabled until a non-empty list arrives, so a purchase can't start on an empty or
        // loading list.
        buyButton.setEnabled(false);
        TariffsRequest request = new TariffsRequest(this, new Response.Listener<List<Tariff>>() {
            @Override
            public void onResponse(List<Tariff> response) {
                progressBar.setVisibility(View.GONE);
                tariffs.clear();
                tariffs.addAll(response);
                // Each successful load selects the first tariff, so the selection index is never
                // left beyond a shorter new list.
                adapter.setSelectedPosition(0);
                adapter.notifyDataSetChanged();
                emptyTextView.setVisibility(tariffs.isEmpty() ? View.VISIBLE : View.GONE);
                buyButton.setEnabled(!tariffs.isEmpty());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // The button stays disabled from loadTariffs, so a failed load allows no purchase.
                emptyTextView.setVisibility(View.VISIBLE);
                Helper.toast(SubscriptionBuyActivity.this, getString(R.string.internetFailed));
            }
        });
        request.setTag(this);
        queue.add(request);
    }

    private void buy(Tariff tariff) {
        // Blocks the screen during the purchase and is dismissed in both listeners.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        BuyRequest request = new BuyRequest(this, tariff.getId(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // The purchase may have changed the subscription, whatever the answer says.
                queue.add(new AbonementInfoRequest(SubscriptionBuyActivity.this));
                // The answer is shown regardless of what the server said, after the refresh has
                // been queued.
                showAnswer(answerText(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // A refusal (e.g. 400) carries the server's explanation; without a body it is a
                // connection problem.
                if (error.networkResponse != null && error.networkResponse.data != null
                        && error.networkResponse.data.length > 0) {
                    // For example, a 400 whose body is {"description":"Not enough funds"} is shown
                    // as "Not enough funds"; an empty or missing body falls through to the generic
                    // toast.
                    showAnswer(answerText(new String(error.networkResponse.data)));
                } else {
                    Helper.toast(SubscriptionBuyActivity.this, getString(R.string.internetFailed));
                }
            }
        });
        request.setTag(this);
        queue.add(request);
    }

    private void showAnswer(String text) {
        // The answer can arrive after the user has left; no dialog is shown on an activity that is
        // already finishing.
        if (isFinishing())
            return;
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(text)
                .setPositiveButton(R.string.OK, null)
                .create();
        dialog.show();
        // The dialog's buttons exist only once it is shown, so colouring must come after show().
        coloringButtonText(this, dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * The readable part of a server answer: its "description", else its "status", else the body
     * as it came.
     */
    private static String answerText(String body) {
        // optString returns "" for a missing key, which TextUtils.isEmpty skips.
        // {"description":"Done"} gives "Done", {"status":"ok"} gives "ok", {"x":1} gives the raw
        // body, and "[1]" fails to parse and is also returned as it came.
        try {
            JSONObject object = new JSONObject(body);
            if (!TextUtils.isEmpty(object.optString("description")))
                return object.optString("description");
            if (!TextUtils.isEmpty(object.optString("status")))
                return object.optString("status");
        } catch (JSONException e) {
            // Not a JSON object: shown as it is.
        }
        return body;
    }

    @Override
    protected void onDestroy() {
        queue.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * GET /api/subscription/tariffs: {"tariffs": [Tariff]}.
     */
    private static class TariffsRequest extends PrettyBaseRequest<List<Tariff>> {

        TariffsRequest(Context context, Response.Listener<List<Tariff>> listener,
                       Response.ErrorListener errorListener) {
            super(context, Request.Method.GET, Constants.ABONEMENT_TARIFFS_URL, listener, errorListener);
        }

        @Override
        protected Response<List<Tariff>> parseNetworkResponse(NetworkResponse response) {
            try {
                // optJSONArray yields null when "tariffs" is absent or not an array; the array is
                // serialised back to text so LoganSquare can parse it into Tariff objects.
                JSONArray array = new JSONObject(new String(response.data)).optJSONArray("tariffs");
                List<Tariff> list = array == null ? null : LoganSquare.parseList(array.toString(), Tariff.class);
                // A missing array or a null parse result becomes an empty list, which shows the
                // empty message. The null cache entry keeps Volley from caching the answer.
                return Response.success(list == null ? new ArrayList<Tariff>() : list, null);
            } catch (Exception e) {
                // Any failure, including a body that is not JSON, becomes a ParseError and reaches
                // the error listener, which shows the connection toast.
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * POST /api/subscription/buy with tariff_id; the listener gets the answer's body.
     */
    private static class BuyRequest extends PrettyBaseRequest<String> {

        /**
         * Sent as the "tariff_id" form field.
         */
        private final String tariffId;

        BuyRequest(Context context, String tariffId, Response.Listener<String> listener,
                   Response.ErrorListener errorListener) {
            super(context, Request.Method.POST, Constants.ABONEMENT_BUY_URL, listener, errorListener);
            this.tariffId = tariffId;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<>();
            // A null id is sent as an empty string, so the form body always carries the key.
            params.put("tariff_id", tariffId == null ? "" : tariffId);
            return params;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // The raw body, decoded with the platform default charset, is passed on for answerText
            // to interpret; it is not cached.
            return Response.success(new String(response.data), null);
        }
    }
}
