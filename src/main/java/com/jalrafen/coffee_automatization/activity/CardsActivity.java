/*
 * Shows the cards PaymentManager.getCards returns in a list with a remove button on each row. A
 * tap leads to a confirm dialog, then to manager.unbindCard. The result arrives later through the
 * AlfaBankListener callbacks. The manager and this listener are set in onCreate, and the listener
 * is detached in onDestroy. Every success reloads the list from getCards rather than editing it
 * locally. A successful unbind can also reset the stored payment choice in PaymentTypesData.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen of the bound bank cards (PaymentManager.getCards). Each card can be unbound;
 * unbinding the card chosen for orders clears the payment choice.
 */
public class CardsActivity extends BaseAppCompatActivity implements PaymentManager.AlfaBankListener {

    /**
     * The adapter holds this very list, so it is refilled in place and never replaced.
     */
    private final List<Card> cards = new ArrayList<>();
    private CardAdapter adapter;
    /**
     * Kept so the listener can be removed in onDestroy.
     */
    private PaymentManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.cards);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ListView listView = (ListView) findViewById(R.id.listView);
        // The empty text shows whenever getCards returns no cards.
        listView.setEmptyView(findViewById(R.id.emptyTextView));
        adapter = new CardAdapter(this, cards);
        listView.setAdapter(adapter);

        // The same manager and arguments as the order screen's.
        manager = PaymentManager.getInstanсe(Constants.REQUEST_REGISTER,
                Constants.REQUEST_STATUS,
                Constants.REQUEST_REVERSE,
                Constants.REQUEST_UNBIND,
                "User-agent",
                this);
        manager.setAlfaBankListener(this);
        showCards();
    }

    @Override
    protected void onDestroy() {
        // The manager is shared; it must not keep reporting to a finished screen.
        if (manager != null) {
            manager.setAlfaBankListener(null);
        }
        super.onDestroy();
    }

    private void showCards() {
        // Clearing and refilling keeps the adapter's reference valid. Assigning a new list would
        // leave the adapter showing the old one.
        cards.clear();
        cards.addAll(PaymentManager.getCards(this));
        adapter.notifyDataSetChanged();
    }

    private void confirmUnbind(final Card card) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.card_unbind_confirm, getCardTitle(card)))
                .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The event is sent when the request is made, before its outcome is known.
                        AnalyticsTracker.sendEvent(CardsActivity.this, R.string.settingsScreen, "card_unbind", "");
                        manager.unbindCard(card);
                    }
                })
                .setNegativeButton(R.string.CANCEL, null)
                .show();
        // Dialog buttons exist only after show(), so they are coloured after it.
        coloringButtonText(this, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        coloringButtonText(this, dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
    }

    /**
     * "<type> ...1234": the card type and the last four characters of the masked number.
     */
    private static String getCardTitle(Card card) {
        // A null pan counts as "". For example, "**** **** **** 1234" is shown as "...1234", while
        // a pan of 4 characters or fewer is shown whole.
        String pan = card.getPan() == null ? "" : card.getPan();
        return card.getCardType() + " ..." + (pan.length() > 4 ? pan.substring(pan.length() - 4) : pan);
    }

    @Override
    public void onUnbindSuccess(Card card) {
        // The card chosen for orders is gone, so the order screen asks for a payment again.
        if (PaymentTypesData.getPayment(this) == 1 && card.getPan() != null
                && card.getPan().equals(PaymentTypesData.getLastCard(this))) {
            PaymentTypesData.setPayment(this, -1);
            PaymentTypesData.setLastCard(this, "");
        }
        Toast.makeText(this, getString(R.string.card_unbind_success), Toast.LENGTH_SHORT).show();
        // The list is reloaded so the removed card disappears.
        showCards();
    }

    @Override
    public void onUnbindError(String error) {
        // The error text from the bank is not shown; every refusal gets the same message.
        Toast.makeText(this, getString(R.string.card_unbind_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUnbindNetworkError(VolleyError error) {
        // A timeout gets its own message, other network errors get a connection message, and any
        // remaining Volley error, such as a server error, gets the generic one.
        if (error instanceof TimeoutError) {
            Toast.makeText(this, getString(R.string.timeout_card_error), Toast.LENGTH_SHORT).show();
        } else if (error instanceof NetworkError) {
            Toast.makeText(this, getString(R.string.internet_card_error), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.card_unbind_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This screen starts no binding; a result still refreshes the list.
     */
    @Override
    public void onBindSuccess(Card card) {
        showCards();
    }

    @Override
    public void onBindError(String error) {
    }

    @Override
    public void onBindNetworkError(VolleyError error) {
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
        super.onBackPressed();
        // The screen slides out to the right while the screen below stays in place.
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    /**
     * Card title with a remove button.
     */
    private class CardAdapter extends ArrayAdapter<Card> {

        private LayoutInflater inflater;

        CardAdapter(Context context, List<Card> cards) {
            super(context, R.layout.item_card, cards);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only inflated when there is nothing to reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_card, parent, false);
            }
            final Card card = getItem(position);
            TextView cardTextView = (TextView) convertView.findViewById(R.id.cardTextView);
            cardTextView.setText(getCardTitle(card));
            coloringText(CardsActivity.this, cardTextView);
            // A new listener is set on every bind because a recycled row may still hold one for a
            // different card.
            convertView.findViewById(R.id.removeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmUnbind(card);
                }
            });
            return convertView;
        }
    }
}
