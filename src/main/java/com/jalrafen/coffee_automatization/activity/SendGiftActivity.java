/*
 * Loads giftable products with SharedItemsRequest into two parallel lists, products and rows, so a
 * tapped list position indexes both. A tap opens a dialog that collects the recipient's name,
 * phone and one of the saved payment cards. Confirming builds a CurrentOrderItem for the current
 * shop and posts it with SendGiftPostRequest. On success the returned text and link go to an
 * ACTION_SEND chooser; on failure the server's "description" is toasted when the error body
 * parses. Both requests are tagged with the activity and cancelled in onDestroy.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GiftResponse;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.SendGiftPostRequest;
import com.jalrafen.coffee_automatization.network.request.SharedItemsRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * "Send a gift" from Settings (company flag share_gift): lists what can be given
 * (SharedItemsRequest); a tap asks for the friend's name and phone and a bound card, pays with
 * SendGiftPostRequest and passes the answer's text and link (GiftResponse) on through the app the
 * user picks.
 */
public class SendGiftActivity extends BaseAppCompatActivity {

    /**
     * products and rows grow together, so index i in rows is the display line for products.get(i);
     * rows is the adapter's backing list.
     */
    private final List<Product> products = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private VolleyRequestQueue queue;
    private ProgressBar progressBar;
    private TextView emptyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.send_gift);
        }
        // One shared queue; the activity tag lets onDestroy cancel what is still pending here.
        queue = VolleyRequestQueue.getInstance(this);

        ListView listView = (ListView) findViewById(R.id.choose_list);
        progressBar = (ProgressBar) findViewById(R.id.choose_progress);
        emptyTextView = (TextView) findViewById(R.id.choose_empty);
        coloringProgressBar(this, progressBar);
        coloringAdditionalText(this, emptyTextView);

        // The adapter holds rows itself, so appending to rows and calling notifyDataSetChanged
        // refreshes the list.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid for products because each row was added together with its
                // product.
                askRecipient(products.get(position));
            }
        });

        // Stays visible until one of the two listeners hides it.
        progressBar.setVisibility(View.VISIBLE);
        SharedItemsRequest request = new SharedItemsRequest(new Response.Listener<List<Product>>() {
            @Override
            public void onResponse(List<Product> response) {
                progressBar.setVisibility(View.GONE);
                // Each group starts with its default choice, as in the menu.
                Category listed = new Category();
                // The Category is built only to hand the list to Menu.setDefaultGroupModifier and
                // is not kept.
                listed.setItems(response);
                Menu.setDefaultGroupModifier(listed);
                // The same shop id is used later in send when the order item is built, so the
                // price shown matches the shop.
                String venueId = UserData.getShopId(SendGiftActivity.this);
                for (Product product : response) {
                    products.add(product);
                    // Each row is the title, two spaces, then the formatted price, e.g. "Latte  "
                    // followed by the price for this venue.
                    rows.add(product.getTitle() + "  " + Helper.getFormattedPrice(product.getPrice(venueId), SendGiftActivity.this));
                }
                adapter.notifyDataSetChanged();
                // An empty but successful answer shows the empty message instead of a blank list.
                emptyTextView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // On failure the empty message appears together with the toast, because nothing
                // was loaded.
                emptyTextView.setVisibility(View.VISIBLE);
                Helper.toast(SendGiftActivity.this, getString(R.string.internetFailed));
            }
        }, this);
        // The tag is what queue.cancelAll(this) matches in onDestroy.
        request.setTag(this);
        queue.add(request);
    }

    /**
     * The friend's name and phone and the card to pay with; a gift is paid only by a bound card.
     */
    private void askRecipient(final Product product) {
        // Saved cards only; with none there is nothing to pay with, so the dialog is not opened at
        // all.
        final List<Card> cards = PaymentManager.getCards(this);
        if (cards.isEmpty()) {
            Helper.toast(this, getString(R.string.gift_no_card));
            return;
        }
        // Null parent because the dialog supplies its own container for the view.
        View view = getLayoutInflater().inflate(R.layout.dialog_send_gift, null);
        final EditText name = (EditText) view.findViewById(R.id.gift_recipient_name);
        final EditText phone = (EditText) view.findViewById(R.id.gift_recipient_phone);
        final Spinner card = (Spinner) view.findViewById(R.id.gift_card);
        // ArrayAdapter renders each Card with its toString().
        card.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, cards));

        new AlertDialog.Builder(this)
                .setTitle(product.getTitle())
                .setView(view)
                .setPositiveButton(R.string.gift_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The spinner's selected index picks from the same cards list its adapter
                        // was built on; name and phone are trimmed of surrounding spaces.
                        send(product, name.getText().toString().trim(), phone.getText().toString().trim(),
                                cards.get(card.getSelectedItemPosition()));
                    }
                })
                .setNegativeButton(R.string.cancelOrderButton, null)
                .show();
    }

    private void send(Product product, String name, String phone, Card card) {
        // The gift is priced for the same shop that supplied the prices shown in the list.
        CurrentOrderItem item = new CurrentOrderItem();
        item.copyFromProduct(product, UserData.getShopId(this));
        // The modal progress is dismissed in both the success and error listeners.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        SendGiftPostRequest request = new SendGiftPostRequest(this, item, name, phone, card,
                new Response.Listener<GiftResponse>() {
                    @Override
                    public void onResponse(GiftResponse response) {
                        progressDialog.dismiss();
                        passOn(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                String text = getString(R.string.internetFailed);
                // A body such as {"description":"Card declined"} makes the toast read "Card
                // declined". A missing key keeps the generic text because optString falls back to
                // it, and a body that is not JSON is caught and also keeps it.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        text = new JSONObject(new String(error.networkResponse.data)).optString("description", text);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Helper.toast(SendGiftActivity.this, text);
            }
        });
        // Tagged so that onDestroy cancels it if the activity goes away mid-payment.
        request.setTag(this);
        queue.add(request);
    }

    /**
     * The link goes to the friend through the app the user picks.
     */
    private void passOn(GiftResponse response) {
        // When the answer has no text, the link alone becomes the message.
        String text = TextUtils.isEmpty(response.getText()) ? response.getUrl() : response.getText();
        // The link is appended only if it is not already in the text. Text "Enjoy" with link u
        // gives "Enjoy u", and when the text fell back to the link itself, nothing is added twice.
        if (response.getUrl() != null && !text.contains(response.getUrl())) {
            text += " " + response.getUrl();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser makes the user pick the sharing app each time rather than using a default.
        startActivity(Intent.createChooser(intent, getString(R.string.send_gift)));
    }

    @Override
    protected void onDestroy() {
        // Drops pending list or payment requests so their listeners don't run against a destroyed
        // activity.
        queue.cancelAll(this);
        super.onDestroy();
    }
}
